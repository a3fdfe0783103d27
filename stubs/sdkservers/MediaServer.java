package sdkservers;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the media servers the download SDK fetches from: it serves on loopback a small
 * title in the three forms the SDK downloads (HLS master and media playlists, one with an AES key;
 * a DASH MPD with SegmentTemplate and SegmentTimeline; a Smooth Streaming manifest) and a single
 * file. The segments are a few hundred bytes that it makes from their path, the same each time;
 * byte ranges are answered with 206.
 */
public final class MediaServer extends Dispatcher {

	static final String MASTER = "#EXTM3U\n#EXT-X-VERSION:4\n"
			+ "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"audio/en.m3u8\"\n"
			+ "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=NO,URI=\"subs/en.m3u8\"\n"
			+ "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=400000,CODECS=\"avc1.42e01e,mp4a.40.2\",RESOLUTION=320x180,AUDIO=\"aud\",SUBTITLES=\"subs\"\n"
			+ "low/index.m3u8\n"
			+ "#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000,CODECS=\"avc1.42e01e,mp4a.40.2\",RESOLUTION=640x360,AUDIO=\"aud\",SUBTITLES=\"subs\"\n"
			+ "high/index.m3u8\n";

	static final String MPD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT8S\" minBufferTime=\"PT2S\">\n"
			+ " <Period id=\"p0\">\n"
			+ "  <AdaptationSet mimeType=\"video/mp4\" contentType=\"video\">\n"
			+ "   <SegmentTemplate timescale=\"1000\" media=\"$RepresentationID$/seg-$Time$.m4s\" initialization=\"$RepresentationID$/init.mp4\">\n"
			+ "    <SegmentTimeline><S t=\"0\" d=\"4000\" r=\"1\"/></SegmentTimeline>\n"
			+ "   </SegmentTemplate>\n"
			+ "   <Representation id=\"v400\" bandwidth=\"400000\" codecs=\"avc1.42e01e\" width=\"320\" height=\"180\"/>\n"
			+ "   <Representation id=\"v800\" bandwidth=\"800000\" codecs=\"avc1.42e01e\" width=\"640\" height=\"360\"/>\n"
			+ "  </AdaptationSet>\n"
			+ "  <AdaptationSet mimeType=\"audio/mp4\" contentType=\"audio\" lang=\"en\">\n"
			+ "   <SegmentTemplate timescale=\"1000\" duration=\"4000\" startNumber=\"1\" media=\"$RepresentationID$/seg-$Number$.m4s\" initialization=\"$RepresentationID$/init.mp4\"/>\n"
			+ "   <Representation id=\"a128\" bandwidth=\"128000\" codecs=\"mp4a.40.2\"/>\n"
			+ "  </AdaptationSet>\n"
			+ " </Period>\n"
			+ "</MPD>\n";

	static final String HSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"80000000\">\n"
			+ " <StreamIndex Type=\"video\" Chunks=\"2\" QualityLevels=\"2\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\" MaxWidth=\"640\" MaxHeight=\"360\">\n"
			+ "  <QualityLevel Index=\"0\" Bitrate=\"400000\" FourCC=\"H264\" MaxWidth=\"320\" MaxHeight=\"180\" CodecPrivateData=\"00\"/>\n"
			+ "  <QualityLevel Index=\"1\" Bitrate=\"800000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\" CodecPrivateData=\"00\"/>\n"
			+ "  <c t=\"0\" d=\"40000000\"/>\n  <c d=\"40000000\"/>\n"
			+ " </StreamIndex>\n"
			+ " <StreamIndex Type=\"audio\" Chunks=\"2\" QualityLevels=\"1\" Url=\"QualityLevels({bitrate})/Fragments(audio={start time})\" Language=\"en\">\n"
			+ "  <QualityLevel Index=\"0\" Bitrate=\"128000\" FourCC=\"AACL\" SamplingRate=\"44100\" Channels=\"2\" BitsPerSample=\"16\" PacketSize=\"4\" AudioTag=\"255\" CodecPrivateData=\"1210\"/>\n"
			+ "  <c t=\"0\" d=\"40000000\"/>\n  <c d=\"40000000\"/>\n"
			+ " </StreamIndex>\n"
			+ "</SmoothStreamingMedia>\n";

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final MockWebServer server = new MockWebServer();
	private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

	public MediaServer start() throws IOException {
		server.setDispatcher(this);
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		return this;
	}

	public void stop() throws IOException {
		server.shutdown();
	}

	/** The URL of path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	/** How often path was asked for. */
	public int hits(String path) {
		Integer n = hits.get(path);
		return n == null ? 0 : n;
	}

	/** The bytes of the segment or file at path. */
	public static byte[] body(String path) {
		int length = 300 + (path.hashCode() & 0xff);
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (path.hashCode() + i * 31);
		}
		return data;
	}

	static String mediaPlaylist(String extension, boolean encrypted) {
		StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
		if (encrypted) {
			sb.append("#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x000102030405060708090a0b0c0d0e0f\n");
		}
		sb.append("#EXTINF:4.0,\nseg0.").append(extension).append('\n');
		sb.append("#EXTINF:4.0,\nseg1.").append(extension).append('\n');
		sb.append("#EXT-X-ENDLIST\n");
		return sb.toString();
	}

	private static String text(String path) {
		if (path.equals("/hls/master.m3u8")) return MASTER;
		if (path.equals("/hls/low/index.m3u8") || path.equals("/hls/high/index.m3u8")) return mediaPlaylist("ts", false);
		if (path.equals("/hls/enc/index.m3u8")) return mediaPlaylist("ts", true);
		if (path.equals("/hls/audio/en.m3u8")) return mediaPlaylist("aac", false);
		if (path.equals("/hls/subs/en.m3u8")) return mediaPlaylist("vtt", false);
		if (path.equals("/dash/manifest.mpd")) return MPD;
		if (path.equals("/hss/movie.ism/Manifest")) return HSS;
		return null;
	}

	private static boolean isMedia(String path) {
		return path.matches("/hls/.*\\.(ts|aac|vtt|bin)") || path.startsWith("/dash/") || path.startsWith("/hss/movie.ism/QualityLevels(")
				|| path.startsWith("/file/");
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		String path = request.getPath();
		int query = path.indexOf('?');
		if (query >= 0) path = path.substring(0, query);
		hits.merge(path, 1, Integer::sum);
		String text = text(path);
		if (text != null) {
			return new MockResponse().setResponseCode(200).setHeader("Content-Type", "text/plain").setBody(text);
		}
		if (!isMedia(path)) {
			return new MockResponse().setResponseCode(404);
		}
		byte[] data = path.endsWith("key.bin") ? java.util.Arrays.copyOf(body(path), 16) : body(path);
		String range = request.getHeader("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.matches()) {
			int start = Integer.parseInt(m.group(1));
			int end = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
			if (start >= data.length) {
				return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + data.length);
			}
			Buffer part = new Buffer().write(data, start, end - start + 1);
			return new MockResponse().setResponseCode(206)
					.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length).setBody(part);
		}
		return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(data));
	}
}
