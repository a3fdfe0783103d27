package com.briridor.virtuososdk.client;

import java.net.URL;
import java.util.List;

/**
 * Interface providing access to assets resident within the sdk
 *
 */
public interface IAssetManager extends IAssetProvider{

	/**
	 * Get an asset from the sdk based on the id of the asset
	 * @param id primary key
	 * @return Metadata for the asset specified
	 */
	IIdentifier get(int id);
	
	/**
	 * Get an asset from the sdk based on the uuid of the asset
	 * @param uuid asset id
	 * @return Metadata for the asset specified
	 */
	IIdentifier get(String uuid);

	/**
	 * Get an asset from the sdk based on the asset id (Multiple assets may have the same id differentiated by type)
	 * @param assetId Asset identifier
	 * @return Metadata for the asset specified
	 */
	List<IIdentifier> getByAssetId(String assetId);
	
	/**
	 * Delete an asset and related data from the SDK
	 * @param id primary key
	 */
	void delete(int id);
	
	/**
	 * Delete an asset and related data from the SDK
	 * @param asset the asset to be deleted
	 */
	void delete(IAsset asset);

	/**
	 * Expires an asset based on its id
	 * @param id primary key
	 */
	void expire(int id);

	/**
	 * Expires an asset based on its id
	 * @param asset the asset to be expired
	 */
	void expire(IAsset asset);

    /**
     * Records an active play by recording the played data and will update the asset if necessary when
     * the asset has been played within the defined window factors
     * @param assetId the asset id
     */
    void recordOfflinePlay(int assetId);

    /**
     * Records an active play by recording the play data and will update the asset if necessary when
     * the asset has been played within the defined window factors
     * @param asset the asset to be played
     */
    void recordOfflinePlay(IAsset asset);
	
	/**
	 * Deletes every asset and its files.
	 */
	void deleteAll();

	/**
	 * Access to the download queue managed by the sdk
	 * @return interface to the current queue
	 */
	IQueue getQueue();

	
	/**
	 * Provides access to all downloaded assets contained in the sdk
	 * @return instance of IAssetProvider giving access to the set of downloaded assets
	 */
	IAssetProvider getDownloaded();
	
	/**
	 * Provides access to all expired assets contained in the sdk
	 * @return instance of IAssetProvider giving access to the set of expired assets
	 */
	IAssetProvider getExpired();
	
	/**
	 * Provides access to all assets deferred from the queue contained in the sdk
	 * @return instance of IAssetProvider giving access to the set of deferred assets
	 */
	IAssetProvider getDeferred();

	/**
	 * Add a URL reference to the SDK.   Can be used to manage the offline status of remote hosted
	 * content as well as to download urls to the device.
	 * A file asset will not be added to the sdk if the request conflicts with any existing data in the sdk.
	 * @param assetId the asset id
	 * @param metadata String to store with the object. Optional
	 * @param defaultUrl default url to download if the sdk queues the asset
	 * @param bundleUrl url to reference if app places asset in bundle directory in cases where the download verifier fails or this asset is present on device pre emptively
	 * @return instance of IFile asset created or the existing asset if it matched the parameters passed
	 */		
	IFile createFileAsset(String assetId, String defaultUrl, String bundleUrl, String metadata);
	
	/**
	 * Create a HLS segmented asset object and optionally add it to the download queue.
	 * This method must be run on a thread that has not called Looper#prepare()
	 * @param url url to HLS asset
	 * @param downloadLimit download limit
	 * @param assetId asset ID. Can be null
	 * @param metadata metadata for associated with the ISegmentedAsset
	 * @param requirePermission true if this asset requires a permission request to download
	 * @param startNow immediately add it to the download queue. If permitted to download
	 * @param observer a call back to hook into the permission response and pending download process.
	 * @return instance of ISegmentedAsset or null if setup failed
	 */
	ISegmentedAsset createHLSSegmentedAsset(URL url, int downloadLimit, String assetId, String metadata, boolean requirePermission, boolean startNow,  IQueue.IQueuedAssetPermissionObserver observer);

	/**
	 * Create a HLS segmented asset object and optionally add it to the download queue.
	 * This method can be run on a thread that has called Looper.prepare, eg the main thread.
	 * @param observer Observer object that will receive callbacks as the the parser works
	 * @param url url to HLS asset
	 * @param downloadLimit download limit
	 * @param assetId asset ID. Can be null
	 * @param metadata metadata for associated with the ISegmentedAsset
	 * @param requirePermission true if this asset requires a permission request to download
	 * @param startNow immediately add it to the download queue. If permitted to download
	 * @param permissionObserver a call back to hook into the permission response and pending download process.
	 */
    void createHLSSegmentedAssetAsync(ISegmentedAssetFromParserObserver observer, URL url, int downloadLimit, String assetId, String metadata, boolean requirePermission, boolean startNow,  IQueue.IQueuedAssetPermissionObserver permissionObserver);

	/**
	 * Create a HSS segmented asset object and optionally add it to the download queue.
	 * This method must be run on a thread that has not called Looper#prepare()
	 * @param url url to HSS asset
	 * @param downloadLimit download limit
	 * @param fileType either SegmentedAsset#SEG_FILE_TYPE_HSS or SegmentedAsset#SEG_FILE_TYPE_MPD
	 * @param assetId asset ID. Can be null
	 * @param metadata metadata for associated with the ISegmentedAsset
	 * @param requirePermission true if this asset requires a permission request to download
	 * @param observer a call back to hook into the permission response and pending download process.
	 * @return instance of ISegmentedAsset or null if setup failed
	 */
	ISegmentedAsset createHSSSegmentedAsset(URL url, int downloadLimit, int fileType, String assetId, String metadata, boolean requirePermission,  IQueue.IQueuedAssetPermissionObserver observer);

	/**
	 * Create a HSS segmented asset object and optionally add it to the download queue.
	 * This method can be run on a thread that has called Looper.prepare, eg the main thread.
	 * @param observer Observer object that will receive callbacks as the the parser works
	 * @param url url to HSS asset
	 * @param downloadLimit download limit
	 * @param fileType either SEG_FILE_TYPE_HSS or SEG_FILE_TYPE_MPD
	 * @param assetId asset ID. Can be null
	 * @param metadata metadata for associated with the ISegmentedAsset
	 * @param requirePermission true if this asset requires a permission request to download
	 * @param permissionObserver a call back to hook into the permission response and pending download process.
	 */
    void createHSSSegmentedAssetAsync(ISegmentedAssetFromParserObserver observer, URL url, int downloadLimit, int fileType, String assetId, String metadata, boolean requirePermission, IQueue.IQueuedAssetPermissionObserver permissionObserver);

	/**
	 * Create a MPD segmented asset object and optionally add it to the download queue.
	 * This method must be run on a thread that has not called Looper#prepare()
	 * @param url url to MPD playlist
	 * @param downloadLimit download limit
	 * @param fileType either SegmentedAsset#SEG_FILE_TYPE_HSS or SegmentedAsset#SEG_FILE_TYPE_MPD
	 * @param assetId asset ID. Can be null
	 * @param metadata metadata for associated with the ISegmentedAsset
	 * @param requirePermission true if this asset requires a a permission check in order to download
	 * @param observer a call back to hook into the permission response and pending download process.
	 * @return instance of ISegmentedAsset or null if setup failed
	 */
	ISegmentedAsset createMPDSegmentedAsset(URL url, int downloadLimit, int fileType, String assetId, String metadata, boolean requirePermission,  IQueue.IQueuedAssetPermissionObserver observer);

	/**
	 * Create a MPD segmented asset object and optionally add it to the download queue.
	 * This method can be run on a thread that has called Looper.prepare, eg the main thread.
	 * @param observer Observer object that will receive callbacks as the the parser works
	 * @param url url to MPD playlist
	 * @param downloadLimit download limit
	 * @param fileType either SEG_FILE_TYPE_HSS or SEG_FILE_TYPE_MPD
	 * @param assetId asset ID. Can be null
	 * @param metadata metadata for associated with the ISegmentedAsset
	 * @param requirePermission true if this asset requires a a permission check in order to download
	 * @param permissionObserver a call back to hook into the permission response and pending download process.
	 */
    void createMPDSegmentedAssetAsync(ISegmentedAssetFromParserObserver observer, URL url, int downloadLimit, int fileType, String assetId, String metadata, boolean requirePermission, IQueue.IQueuedAssetPermissionObserver permissionObserver);

	/**
	 * Create a segmented asset without a playlist url.  This could be used for instance to add a series of segment urls that represent an asset.
	 *  This does not create an asset in the current queue as it is deemed this would require segments to be processed first.
	 * @param assetId String to associate with asset object. Optional
	 * @param metadata String to store with the object.  Optional
	 * @return instance of ISegmentedAsset or null
	 */
	ISegmentedAsset createSegmentedAsset(String metadata, String assetId);

	/**
	 * Update an asset in the asset manager, providing that asset exists in the current database.
	 *
	 * @param asset the asset to be updated
	 * @return Boolean as to whether the update was successful.
	 */
    boolean update(IAsset asset);

}
