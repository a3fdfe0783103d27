/*
 * Holds string constants used as keys for asset values and for feed values; the private
 * constructor keeps the class from being instantiated.
 */
package com.briridor.virtuososdk.client.subscriptions;

/**
 * Contains strings which serve as keys to backplane values
 */
public final class SubscriptionKey {
	private SubscriptionKey(){}

	public static final String META_DATA               	= "metadata";
	public static final String ASSET_META_DATA			= "assetMetaData";
	public static final String DOWNLOAD_URL            	= "downloadURL";
	public static final String DOWNLOAD_ENCRYPTION_KEYS	= "downloadEncryptionKeys";
	public static final String EXPECTED_SIZE 			= "expectedSize";
    public static final String ASSET_UUID				= "assetUUID";
    /**
     * Constant names and key strings differ in places, e.g. ASSET_TYPE is "fileType" and FEED_TYPE
     * is the capitalized "FeedType", so edit values by their exact string.
     */
    public static final String ASSET_TYPE				= "fileType";
    public static final String ASSET_MIME_TYPE			= "mime";
    public static final String ASSET_SUBTYPE			= "subContentType";
    public static final String EXPIRY_AFTER_DOWNLOAD   	= "expiryAfterDownload";
    public static final String EXPIRY 				    = "expiry";
    public static final String EXPIRY_AFTER_PLAY		= "expiryAfterPlay";
    public static final String AVAILABLE_FROM 			= "availableFrom";
    
    /**
     * The keys from here on describe a feed rather than a single asset.
     */
    public static final String FEED_MAX_ITEMS			= "maxItems";
    public static final String FEED_MAX_BIT_RATE		= "maxBitRate";
    public static final String FEED_UUID 				= "collectionUuid";
    public static final String FEED_TYPE 				= "FeedType";
    public static final String FEED_CAN_DELETE 			= "canDelete";
}
