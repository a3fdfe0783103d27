package com.briridor.virtuososdk.utility;

import java.util.HashMap;

/**
 * An HTTP Range request header ("bytes=first-last", "bytes=first-" or "bytes=-suffix") applied
 * to a file of a known length, with the status and headers of the answer: 200 with the whole file
 * when there is no usable range (a missing, malformed or multi-part one), 206 with the part, or
 * 416 when the range starts beyond the end.
 */
public class RangeHeader {

	/** An inclusive byte range of the file. */
	public static final class Range {
		public final long start;
		public final long end;

		Range(long start, long end) {
			this.start = start;
			this.end = end;
		}

		public long contentLength() {
			return end - start + 1;
		}
	}

	private final String header;
	private final long fileLength;
	private Range range;
	private boolean partial;
	private boolean satisfiable = true;

	public RangeHeader(String header, long fileLength) {
		this.header = header == null ? "" : header.trim();
		this.fileLength = fileLength;
	}

	/** Works out the range to send; the whole file when the request has no usable range. */
	public Range parse() {
		// Starts from the whole file, so every early return below sends it; a zero-length file
		// gives end -1 and a content length of 0.
		range = new Range(0, fileLength - 1);
		partial = false;
		satisfiable = true;
		// A multi-part range is not split up; it gets the whole file with 200.
		if (!header.startsWith("bytes=") || header.indexOf(',') >= 0) {
			return range;
		}
		String spec = header.substring("bytes=".length()).trim();
		int dash = spec.indexOf('-');
		if (dash < 0) {
			return range;
		}
		try {
			String first = spec.substring(0, dash).trim();
			String last = spec.substring(dash + 1).trim();
			long start;
			long end;
			if (first.isEmpty()) {
				if (last.isEmpty()) {
					return range;
				}
				long suffix = Long.parseLong(last);
				// "bytes=-0" asks for no bytes and is answered with 416.
				if (suffix <= 0) {
					satisfiable = false;
					return range;
				}
				// A suffix longer than the file starts at 0: for a 100-byte file, "bytes=-500"
				// gives 0-99.
				start = Math.max(0, fileLength - suffix);
				end = fileLength - 1;
			} else {
				start = Long.parseLong(first);
				// An end past the file is cut to the last byte: for 100 bytes, "bytes=50-200"
				// gives 50-99.
				end = last.isEmpty() ? fileLength - 1 : Math.min(Long.parseLong(last), fileLength - 1);
				// A range that ends before it starts is ignored rather than refused, so the whole
				// file goes out with 200.
				if (!last.isEmpty() && Long.parseLong(last) < start) {
					return range;
				}
			}
			if (start >= fileLength) {
				satisfiable = false;
				return range;
			}
			range = new Range(start, end);
			partial = true;
		} catch (NumberFormatException e) {
			// A malformed range is ignored and the whole file is sent.
		}
		return range;
	}

	public boolean isSatisfiable() {
		return satisfiable;
	}

	public boolean isPartial() {
		return partial;
	}

	public int responseStatusCode() {
		if (!satisfiable) {
			return 416;
		}
		return partial ? 206 : 200;
	}

	/** Accept-Ranges, and Content-Range for a partial or unsatisfiable answer. */
	public HashMap<String, String> rangeRelatedHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Ranges", "bytes");
		if (!satisfiable) {
			headers.put("Content-Range", "bytes */" + fileLength);
		} else if (partial) {
			headers.put("Content-Range", "bytes " + range.start + "-" + range.end + "/" + fileLength);
		}
		return headers;
	}
}
