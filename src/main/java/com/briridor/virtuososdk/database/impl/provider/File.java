package com.briridor.virtuososdk.database.impl.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the file table, exposed at the "/content" path, together with its content states
 * and common selections.
 */
public final class File
{
	private File() {}

	/**
	 * A file is initially pending processing
	 */
	public static final int CONTENT_STATE_OKAY = 0;
	/**
	 * Files may be marked for deletion and require local deletion
	 */
	public static final int CONTENT_STATE_FOR_DELETE = 1;
	/**
	 * Files may be deleted at server prompt, and require local deletion
	 */
	public static final int CONTENT_STATE_FOR_DELETE_REMOTE = 2;
	/**
	 * Files may be marked for deletion at end of window
	 */
	public static final int CONTENT_STATE_EXPIRED = 3;
	/**
	 * Files may be marked for internal delete
	 */
	public static final int CONTENT_STATE_FOR_DELETE_INTERNAL = 4;

    /**
     * Marker that lies outside the stored content states 0 to 4.
     */
    public static final int CONTENT_STATE_INVALID = -1;

	public static final class Query
	{
		private Query() {}

		public static final String WHERE_ID_IS = FileColumns._ID + "=?";
		public static final String WHERE_ASSET_ID_IS = FileColumns.ASSET_ID + "=?";
		/**
		 * Despite its name, this selection matches on the file path only, exactly as
		 * WHERE_FILE_PATH_IS does.
		 */
		public static final String WHERE_ASSET_ID_IS_AND_PENDING_AUTO_CREATED = FileColumns.FILE_PATH + "=?";
		public static final String WHERE_FILE_PATH_IS = FileColumns.FILE_PATH + "=?";
		public static final String WHERE_FEED_UUID_IS = FileColumns.FEED_UUID + "=?";
		public static final String WHERE_UUID_IS = FileColumns.UUID + "=?";
		/**
		 * Matches only CONTENT_STATE_FOR_DELETE (1), not the remote, expired or internal delete
		 * states.
		 */
		public static final String WHERE_DELETED = FileColumns.CONTENT_STATE + "=" + CONTENT_STATE_FOR_DELETE;
    }

	/**
	 * Column names here are written into the stored schema, so their string values must not
	 * change.
	 */
	public static final class FileColumns implements BaseColumns
	{
		private FileColumns() {}

		/**
		 * @param authority The client authority.
		 * @return The URI for file requests for this authority.
		 */
		public static final Uri CONTENT_URI(String authority) { return Uri.parse("content://" + authority + "/content"); }

		/**
		 * MIME type for Uri list of files
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.virtuososdk.file";

		/**
		 * MIME type for Uri single Files
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.virtuososdk.file";

		/**
		 * The client asset id of the file
		 * <P>Type: TEXT</P>
		 */
		public static final String UUID = "uuid";
		public static final String CONTENT_STATE = "contentState";
		public static final String ASSET_ID = "assetId";

		/**
		 * The path to the file
		 * <P>Type: TEXT</P>
		 */
		public static final String FILE_PATH = "filePath";

		/**
		 * The url to the file
		 * <P>Type: TEXT</P>
		 */
		public static final String ASSET_URL = "assetUrl";

		/**
		 * Any custom headers to set when requesting the file from the remote server.
		 * Semicolon and comma separated string of headers to set on http request
		 * <P>Type: TEXT</P>
		 */
		public static final String CUSTOM_HEADERS = "customHeaders";

		/**
		 * The id of the feed the file belongs to
		 * <P>Type: TEXT</P>
		 */
		public static final String FEED_UUID = "feedUuid";

		/**
		 * The description of the file
		 * <P>Type: TEXT</P>
		 */
		public static final String DESCRIPTION = "description";

		/**
		 * The file mime type
		 * <P>Type: TEXT</P>
		 */
		public static final String MIME_TYPE = "mimeType";

		/**
		 * The file type
		 * <P>Type: INT</P>
		 */
		public static final String TYPE = "contentType";

		/**
		 * The file subtype
		 * <P>Type: INT</P>
		 */
		public static final String SUBTYPE = "subContentType";

		/**
		 * The is file pending
		 * <P>Type: INT</P>
		 */
		public static final String PENDING = "pending";

		/**
		 * Finished removing file flag
		 * <P>Type: INT</P>
		 */
		public static final String REMOVED = "removed";

		/**
		 * The order of the file in its containing feed
		 * <P>Type: INT</P>
		 */
		public static final String QUEUE_POSITION = "queuePosition";

		/**
		 * The size of the file
		 * <P>Type: INT</P>
		 */
		public static final String CONTENT_LENGTH = "contentLength";

		/**
		 * Buffer for whether the file is protected or not. -1 indicates the value needs
		 * to be set using the {@link #PROTECTION_UUID}
		 * <P>Type: INT</P>
		 */
		public static final String HAS_CONTENT_PROTECTION = "protected";

		/**
		 * Buffer for whether the file is subscribed or not (segmented only)
		 * <P>Type: INT</P>
		 */
		public static final String SUBSCRIBED = "subscribed";

		/**
		 * start rendition window (segmented only)
		 * <P>Type: INT</P>
		 */
		public static final String START_WINDOW = "startWindow";

		/**
		 * end rendition window (segmented only)
		 * <P>Type: INT</P>
		 */
		public static final String END_WINDOW = "endWindow";

		/**
		 * end availability date
		 * <P>Type: INT</P>
		 */
		public static final String EAD = "ead";

		/**
		 * end of rendition window set by user.
		 * <P>Type: INT</P>
		 */
		public static final String EAP = "eap";

		/**
		 * The creation time of the file in the queue
		 * <P>Type: STRING </P>
		 */
		public static final String CREATION_TIME = "creationTime";

		/**
		 * The time the file was most recently successfully modified
		 * <P>Type: STRING </P>
		 */
		public static final String MODIFY_TIME = "modifyTime";

		/**
		 * The time the file completed successfully
		 * <P>Type: STRING </P>
		 */
		public static final String COMPLETE_TIME = "completeTime";

		/**
		 * The time the file was first fetched
		 * <P>Type: STRING </P>
		 */
		public static final String FIRST_PLAY_TIME = "firstPlayTime";

		/**
		 * Was the file added to the assetmanager service download queue?
		 * <P>Type: INT</P>
		 */
		public static final String ADDED = "addedToQueue";

		/**
		 * The current size of the file
		 * <P>Type: INT</P>
		 */
		public static final String CURRENT_SIZE = "currentSize";

		/**
		 * The protection system uuid
		 * <P>Type: TEXT</P>
		 */
		public static final String PROTECTION_UUID = "protectionUuid";

		/**
		 * The expected final size of the file
		 * <P>Type: INT</P>
		 */
		public static final String EXPECTED_SIZE = "expectedSize";

		/**
		 * Number of times we have tried to download the file
		 * <P>Type: INT</P>
		 */
		public static final String ERROR_COUNT = "errorCount";

		/**
		 * The error type
		 * <P>Type: INT</P>
		 */
		public static final String ERROR_TYPE = "errorType";

		/**
		 * Additional storage units consumed by active downloads related to this asset (segmented only)
		 * <P>Type: INT</P>
		 */
		public static final String ACTIVE_PERCENT_OF_DOWNLOADS = "activePercentOfDownloads";

		/* data for segment management */
		/**
		 * Number of segment download errors
		 * <P>Type: INT</P>
		 */
		public static final String SEGMENT_ERROR_COUNT = "segmentErrorCount";

		/**
		 * Bits per second (segmented only)
		 */
		public static final String SEGMENTED_BITRATE = "bitrate";

		/**
		 * Bits per second for audio content (segmented only)
		 */
		public static final String SEGMENTED_AUDIO_BITRATE = "audio_bitrate";

		/**
		 * Number of fragments (segmented only)
		 * <P>Type: INT</P>
		 */
		public static final String SEGMENTED_FRAG_COUNT = "hlsFragmentCount";

		/**
		 * Number of completed fragments (segmented only)
		 * <P>Type: INT</P>
		 */
		public static final String SEGMENTED_FRAG_COMPLETED_COUNT = "hlsFragmentCompletedCount";

		/**
		 * Number of video fragments
		 * <P>Type: INT</P>
		 */
		public static final String SEGMENTED_VIDEO_FRAG_COUNT = "hlsVideoFragmentCount";

		/**
		 * Number of completed video fragments
		 * <P>Type: INT</P>
		 */
		public static final String SEGMENTED_VIDEO_FRAG_COMPLETED_COUNT = "hlsVideoFragmentCompletedCount";

		/**
		 * Type of segmented content (segmented only)
		 * <P>Type: INT</P>
		 */
		public static final String SEGMENTED_TYPE = "playlistType";

		/**
		 * HLS Version
		 * <P>Type: INT</P>
		 */
		public static final String SEGMENTED_VERSION = "hlsVersion";

		/**
		 * Target duration of fragments
		 * <P>Type: INT</P>
		 */
		public static final String SEGMENTED_TARGET_DURATION = "targetDuration";

		/**
		 * List of codecs
		 * <P>Type: TEXT</P>
		 */
		public static final String SEGMENTED_CODECS = "hlsCodecs";

		/**
		 * Manifest string for reloading
		 * <P>Type: TEXT</P>
		 */
		public static final String SEGMENTED_MANIFEST_STRING = "manifest_string";

		/**
		 * Duration of the content (segmented only)
		 * <P>Type: INT</P>
		 */
		public static final String DURATION_SECONDS = "durationSeconds";

		/**
		 * For HLS active encryption key list
		 * <P>Type: TEXT</P>
		 */
		public static final String HLS_DOWNLOAD_ENCRYPTION_KEYS = "hlsdownloadEncryptionKeys";
		
		/**
		 * The current retry count of the segmented download
		 * <P>Type: INT</P>
		 */
		public static final String RETRY_COUNT = "hlsRetryCount";

		/**
		 * A playlist type
		 * <P>Type: INT</P>
		 */
		public static final String PLAYLIST = "playlist";

		/**
		 * Does this item have all of it's associated media data
		 * <P>Type: INT</P>
		 */
		public static final String IS_LICENSED = "hasAllLicenses";

		/**
		 * Auto created field
		 * <P>Type: INT</P>
		 */
		public static final String AUTO_CREATED = "autoCreated";

		/**
		 * The http response status code
		 * <P>Type: INT</P>
		 */
		public static final String STATUS_CODE = "httpStatusCode";

		/**
		 * The width of the content if available
		 * <P>Type: INT</P>
		 */
		public static final String WIDTH = "width";

		/**
		 * The height of the content if available
		 * <P>Type: INT</P>
		 */
		public static final String HEIGHT = "height";

		/**
		 * Will the asset download if we are downloading according to preference
		 * that download is over mobile. Is updated when permission code is received
		 * <p>Type: INT</p>
		 */
		public static final String DOWNLOAD_PERMISSION_RESPONSE = "downloadPermissionResponse";

		/**
		 * Will hold the permission code indicating why the download is not allowed to proceed
		 * <p>Type: INT</p>
		 */
		public static final String DOWNLOAD_PERMISSION_CODE = "downloadPermissionCode";

		/**
		 * Fraction of the download completed
		 * <p>Type: INT</p>
		 */
		public static final String FRACTION_OF_DOWNLOAD = "fraction_complete";

        /**
         * The authority of the client app to which this file belongs
         * <P>Type: STRING</P>
         */
		public static final String CLIENT_AUTHORITY = "clientAuthority";

        /**
         * Signals that an asset is DRM protected but that we don't support the protection
         * <P>Type: INT</P>
         */
		public static final String CONTENT_PROTECTION_UNSUPPORTED = "unsupportedProtection";

		/**
		 * The subscription creation time of the asset
		 * <P>Type: INT</P>
		 */
		public static final String SUBSCRIPTION_CREATION_TIME = "subscription_creation_time";
	}

}
