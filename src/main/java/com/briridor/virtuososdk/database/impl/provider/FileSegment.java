package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the segment table, exposed at the "/fragment" path, with its segment type codes and
 * selections.
 */
public final class FileSegment
{
	private FileSegment() {}

	public static final class FileSegmentTypes
	{
		private FileSegmentTypes() {}

		/**
		 * Codes outside 2 to 7 map to "UNKNOWN" rather than throwing, so this is safe to use for
		 * logging any stored value.
		 */
		public static String SegmentTypeToString(int segmentType)
		{
			switch(segmentType)
			{
				case FILE_SEGMENT_TYPE_VIDEO:
					return "FILE_SEGMENT_TYPE_VIDEO";

				case FILE_SEGMENT_TYPE_AUDIO:
					return "FILE_SEGMENT_TYPE_AUDIO";

				case FILE_SEGMENT_TYPE_SUBTITLES:
					return "FILE_SEGMENT_TYPE_SUBTITLES";

				case FILE_SEGMENT_TYPE_CC:
					return "FILE_SEGMENT_TYPE_CC";

				case FILE_SEGMENT_TYPE_INIT:
					return "FILE_SEGMENT_TYPE_INIT";

				case FILE_SEGMENT_TYPE_LICENSE:
					return "FILE_SEGMENT_TYPE_LICENSE";
				
				default:
					return "UNKNOWN";
			}
		}

		/**
		 * Segment type codes start at 2; they are stored in FILE_TYPE and compared as plain
		 * integers in the queries below.
		 */
		public static final int FILE_SEGMENT_TYPE_VIDEO = 2;
		public static final int FILE_SEGMENT_TYPE_AUDIO = 3;
		public static final int FILE_SEGMENT_TYPE_SUBTITLES = 4;
		public static final int FILE_SEGMENT_TYPE_CC = 5;
		public static final int FILE_SEGMENT_TYPE_INIT = 6;
		public static final int FILE_SEGMENT_TYPE_LICENSE = 7;

	}

	public static class Query
	{
		private Query() {}

		public static final String WHERE_PARENT_IS = SegmentColumns.PARENT_UUID + "=?";
		public static final String WHERE_FILE_TYPE_IS = SegmentColumns.FILE_TYPE + "=?";
		/**
		 * Takes two arguments, the type first and then the subtype.
		 */
		public static final String WHERE_FILE_TYPE_AND_SUBTYPE_IS = SegmentColumns.FILE_TYPE + "=? AND " + SegmentColumns.FILE_SUBTYPE + "=?";
		public static final String WHERE_FILE_SUBTYPE_IS = SegmentColumns.FILE_SUBTYPE + "=?";
		public static final String WHERE_IS_VIDEO = SegmentColumns.FILE_TYPE + "=" + FileSegmentTypes.FILE_SEGMENT_TYPE_VIDEO;
		public static final String WHERE_IS_AUDIO = SegmentColumns.FILE_TYPE + "=" + FileSegmentTypes.FILE_SEGMENT_TYPE_AUDIO;
		public static final String WHERE_IS_SUBTITLES = SegmentColumns.FILE_TYPE + "=" + FileSegmentTypes.FILE_SEGMENT_TYPE_SUBTITLES;
		public static final String WHERE_IS_CC = SegmentColumns.FILE_TYPE + "=" + FileSegmentTypes.FILE_SEGMENT_TYPE_CC;
		/**
		 * Excludes raw segments; rows with IS_RAW equal to 1 are left out.
		 */
		public static final String WHERE_IS_NOT_RAW = SegmentColumns.IS_RAW + "=0";
	}

	public static final class SegmentColumns implements BaseColumns
	{
		private SegmentColumns() {}

		/**
		 * @param authority The client authority.
		 * @return The URI for fragment requests for this authority.
		 */
		public static final Uri CONTENT_URI(String authority) { return Uri.parse("content://" + authority + "/fragment"); }

		/**
		 * @param authority The client authority.
		 * @return The URI for orphaned fragment requests for this authority.
		 */
		public static final Uri ORPHANED_FRAGMENT_URI(String authority) { return Uri.parse("content://" + authority + "/fragment/orphaned"); }

		/**
		 * MIME type for Uri list of segments
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.fragment";

		/**
		 * MIME type for Uri single Segment
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.fragment";

		/**
		 * The uuid of the file the segment belongs to
		 * <P>Type: TEXT</P>
		 */
		public static final String PARENT_UUID = "parentUuid";

		/**
		 * The path to the segment
		 * <P>Type: TEXT</P>
		 */
		public static final String FILE_PATH = "filePath";

		/**
		 * The url to the segment
		 * <P>Type: TEXT</P>
		 */
		public static final String ASSET_URL = "assetUrl";

		/**
		 * The type of file the segment is
		 * <P>Type: INT</P>
		 */
		public static final String FILE_TYPE = "fileType";

		/**
		 * The subtype of file the segment is
		 * <P>Type: INT</P>
		 */
		public static final String FILE_SUBTYPE = "fileSubtype";

		/**
		 * The size of the segment
		 * <P>Type: INT</P>
		 */
		public static final String CONTENT_LENGTH = "contentLength";

		/**
		 * Any custom headers to set when requesting the file from the remote server.
		 * Semicolon and comma separated string of headers to set on http request
		 * <P>Type: TEXT</P>
		 */
		public static final String CUSTOM_HEADERS = "customHeaders";

		/**
		 * Is the file pending
		 * <P>Type: INT</P>
		 */
		public static final String PENDING = "pending";

		/**
		 * The time the segment completed
		 * <P>Type: STRING </P>
		 */
		public static final String COMPLETE_TIME = "completeTime";

		/**
		 * The creation time of the segment in the queue
		 * <P>Type: STRING </P>
		 */
		public static final String CREATION_TIME = "creationTime";

		/**
		 * The time the segment was most recently successfully modified
		 * <P>Type: STRING </P>
		 */
		public static final String MODIFY_TIME = "modifyTime";

		/**
		 * The expected final size of the segment
		 * <P>Type: INT</P>
		 */
		public static final String EXPECTED_SIZE = "expectedSize";

		/**
		 * The current size of the segment
		 * <P>Type: INT</P>
		 */
		public static final String CURRENT_SIZE = "currentSize";

		/**
		 * Column name for the last percent contribution recorded for a segment.
		 */
		public static final String LAST_PERCENT_CONTRIBUTION = "lastPercentContribution";

		/**
		 * The error type
		 * <P>Type: INT</P>
		 */
		public static final String ERROR_TYPE = "errorType";

		/**
		 * Is the fragment encrypted
		 * <P>Type: INT</P>
		 */
		public static final String ENCRYPT = "enc_fragment";

		/**
		 * The fragment encryption data
		 */
		public static final String ENC_DATA = "enc_data";

		/**
		 * The HLS encryption method used
		 * <P>Type: int</P>
		 */
		public static final String ENC_METHOD = "enc_method";

		/**
		 * Duration of the segment
		 * <P>Type: int</P>
		 */
		public static final String DURATION = "duration";

		/**
		 * The mimetype
		 * <P>Type: string</P>
		 */
		public static final String MIME_TYPE = "mimeType";

		/**
		 * If the segment is raw data
		 * <P>Type: int</P>
		 */
		public static final String IS_RAW = "isRaw";

		/**
		 * Id of a raw segment
		 * <P>Type: string</P>
		 */
		public static final String RAW_ID = "rawId";

		/**
		 * Attributes of a raw segment
		 * <P>Type: string</P>
		 */
		public static final String RAW_ATTRIBS = "rawAttribs";

		/**
		 * Data of a raw segment
		 * <P>Type: string</P>
		 */
		public static final String RAW_DATA = "rawData";

		/**
		 * Parent ID of a raw segment
		 * <P>Type: string</P>
		 */
		public static final String RAW_PARENT = "rawParent";

		/**
		 * Tag of a raw segment
		 * <P>Type: string</P>
		 */
		public static final String RAW_TAG = "rawTag";

		/**
		 * The http response status code
		 * <P>Type: INT</P>
		 */
		public static final String STATUS_CODE = "httpStatusCode";
	}

}
