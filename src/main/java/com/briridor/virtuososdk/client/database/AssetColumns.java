package com.briridor.virtuososdk.client.database;

/**
 * Defines the fields in the Asset table
 *
 */
public class AssetColumns {
	/** _id column. ({@link BaseColumns#_ID BaseColumns._ID}) */
	public static final String _ID = "_id";
	/** asset uuid */
	public static final String UUID = "uuid";
	/** asset associated feed uuid */
	public static final String FEED_UUID = "feedUuid";
	/** asset uri */
	public static final String ASSET_URL = "assetUrl";
	/** asset id */
	public static final String ASSET_ID = "assetId";
	/** asset creation date */
	public static final String CREATION_TIME = "creationTime";
	/** Common metadata as a JSON struct */
	public static final String METADATA = "description";
	/** Content Type string, e.g. "point-of-interest" */
	public static final String TYPE = "contentType";
	/** Optional sub-content type string, e.g. "dog" */
	public static final String SUBTYPE = "subContentType";
	/** asset mime type */
	public static final String MIME_TYPE = "mimeType";
	/** Indicates whether asset is auto created */
	public static final String AUTO_CREATED = "autoCreated";
    /** asset download status bitfield */
    public static final String DOWNLOAD_STATUS = "errorType";
    /** Asset download error count */
    public static final String ERROR_COUNT = "errorCount";
	/** the current priority of the asset */
	public static final String QUEUE_POSITION = "queuePosition";
	/** json blob description */
	public static final String ASSET_PERMISSION = "downloadPermissionResponse";
    /** end window */
    public static final String END_WINDOW = "endWindow";
    /** asset download limit */
    public static final String ASSET_DOWNLOAD_LIMIT = "assetDownloadLimit";
    /** amount downloaded in % */
    public static final String FRACTION_COMPLETE = "activePercentOfDownloads";
    /** status of playlist download, if appropriate */
    public static final String PLAYLIST = "playlist";
    /** total number of hls fragments */
    public static final String SEGMENT_COUNT = "hlsFragmentCount";
    /** total number of completed HLS segments */
    public static final String SEGMENT_COMPLETED_COUNT = "hlsFragmentCompletedCount";
    /** indicates which, if any, of the segments of an asset are encrypted */
    public static final String SEGMENT_DOWNLOAD_ENCRYPTION_KEYS = "hlsdownloadEncryptionKeys";
    /** asset is subscribed */
    public static final String SUBSCRIBED = "subscribed";
    /** Segment breakdown of error */
    public static final String SEGMENT_ERROR_COUNT = "segmentErrorCount";
    /** Asset has all licenses */
    public static final String IS_LICENSED = "hasAllLicenses";
    /** Expected size of the asset in bytes. Must be calculated from the most representative set of data for the file */
    public static final String EXPECTED_SIZE = "expectedSize";
    /** Current size of the asset */
    public static final String CURRENT_SIZE = "currentSize";
    /** When the id completed downloading */
    public static final String COMPLETION_TIME = "completeTime";
    /**
     * Column holding the uuid of the asset's content protection.
     */
    public static final String PROTECTION_UUID = "protectionUuid";
    /** Asset has content protection */
    public static final String HAS_CONTENT_PROTECTION = "protected";

    /** The active audio bitrate for this asset in bits per second */
    public static final String AUDIO_BITRATE = "audio_bitrate";
    /** The active bitrate for this asset in bits per second */
    public static final String BITRATE = "bitrate";
    /** Time at which asset first played */
    public static final String FIRST_PLAY_TIME = "firstPlayTime";
    /**
     * Start of the asset's availability window, paired with END_WINDOW.
     */
    public static final String START_WINDOW = "startWindow";
    /** modification date */
    public static final String MODIFY_TIME = "modifyTime";
    /** Indicates if an asset has unsupported protection */
    public static final String CONTENT_PROTECTION_UNSUPPORTED = "unsupportedProtection";
    /** Content length provided by the server when downloaded */
    public static final String CONTENT_LENGTH = "contentLength";
    /** Asset file path **/
    public static final String FILE_PATH = "filePath";
    /** EAP for the asset  **/
    public static final String EAP = "eap";
    /** EAD for the asset  **/
    public static final String EAD = "ead";
    /** The target duration of video requested */
    public static final String SEGMENT_TARGET_DURATION = "targetDuration";
    /** The actual duration of the video requested*/
    public static final String DURATION_SECONDS = "durationSeconds";
    /** The HTTP status code */
    public static final String HTTP_STATUS_CODE = "httpStatusCode";
    /** The Custom HTTP headers that must be applied to requests for this asset**/
    public static final String CUSTOM_HEADERS = "customHeaders";

	
	/**
	 * This holds constants only and is never instantiated. The string values are the stored column
	 * names. Renaming a constant is harmless, but changing a value stops existing rows from being
	 * found under it. Several names differ from their values: METADATA is "description",
	 * DOWNLOAD_STATUS is "errorType", FRACTION_COMPLETE is "activePercentOfDownloads", IS_LICENSED
	 * is "hasAllLicenses", SEGMENT_COUNT is "hlsFragmentCount".
	 */
	private AssetColumns(){};
}
