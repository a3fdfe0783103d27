package com.briridor.virtuososdk.client;

import android.content.Context;

import com.briridor.VirtuosoSDK;
import com.briridor.virtuoso.net.security.client.IKeyStore;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.net.URL;
import java.security.KeyStoreException;

/**
 * The Virtuoso client library provides mobile application developers with access to 
 * asset (video, images, etc) download capabilities.  
 * <br>Consult the developer reference guides and usage documentation.
 *
 */

public class Virtuoso
{
	/** This is the low level SDK object.  The API provides access to all major functionality*/
	private VirtuosoContentBox contentBox = null;

	private static boolean initialized = false;
	
	/**
	 * Default constructor. 
	 * Initializes the SDK version information, stores the application context and creates
	 * the low level SDK object.
	 * <br><br>
	 * <strong>Note: </strong>{@link Virtuoso} is intended to be used as a singleton. Do not create more than
	 * one instance of it during the life of your app.
	 * @param context 	The application context.
	 * @throws IllegalArgumentException if the context is null
	 */
	public Virtuoso(Context context)
	{
		// A null context is rejected before anything else runs, because the version setup, the
		// shared application context and the content box all need it.
		if (context == null)
		{
			throw new IllegalArgumentException("Context is invalid");
		}

        //init version info
        VirtuosoSDK.initVersionInfo(context);

		// The shared utility gets the application context, not the caller's, so an Activity passed
		// in is not kept by it.
		CommonUtil.setApplicationContext(context.getApplicationContext());
		
		// The content box is created last, after version info and the application context are in
		// place. Every other method delegates to it, so it is non-null once the constructor
		// returns.
		createContentBox(context);
	}
	
	/**
	 * Manually forces the content box to pause main operations ahead of a forced closedown.
	 * Synonymous with {@link com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox#onPause()} 
	 */
	public void onPause()
	{
		// This class keeps no pause or resume state of its own; both calls go straight to the
		// content box.
		contentBox.onPause();
	}
	
	/**
	 * Manually forces the content box to resume main operations ahead of a forced startup.
	 * Synonymous with {@link com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox#onResume()}
	 */
	public void onResume()
	{
		contentBox.onResume();
	}

    /**
     * Brings up the SDK with the backplane.  Must be called prior to calling any other SDK methods.
     * (Other than the constructor).
     * @param serverUrl The backplane server url
     * @param pushObs The push registration observer
     */

    public void startup(java.net.URL serverUrl, String vId, String vName, String userId, String deviceId, IPushRegistrationObserver pushObs) {
        // The identifiers are passed through unchanged and are not checked here.
        contentBox.startupWithBackplane(serverUrl, vId, vName, userId, deviceId, pushObs);
    }

	
	/**
	 * <span class="note">Note: Calling getService acts as a trigger. The SDK will attempt
	 * to connect to the server and retrieve latest service and account information.
	 * If the device is connected and the server available the request will be sent
	 * almost immediately.<br>Only make this call if you need up to date service information
	 * and are happy for the attempt to trigger a connection.</span>
	 * <br>This is a getter for the IService object stored in the SDK.  This interface
	 * allows you to determine the properties associated with the service contract.
	 * @return the IService interface object
	 */
	public IService getService()
	{
		return contentBox.getService();
	}
	
	/**
	 * This is a getter for the IAssetManager interface which allows you to navigate the list of points of
	 * interest (also called media assets) downloaded to the device and perform management operations on them.
	 * @return the IAssetManager interface object
	 */
	public IAssetManager getAssetManager()
	{
		return contentBox.getAssetManager();
	}
	
	/**
	 * This is a getter for the amount of storage used by the content box in bytes
	 * @return the amount of storage used by the Virtuoso SDK.
	 */
	public long getStorageUsed()
	{
		// The explicit cast turns whatever numeric type the content box reports into whole bytes.
		// If that type is fractional, the fraction is dropped, not rounded.
		return (long) contentBox.storageUsed();
	}
	
	/**
	 * This is a getter for the allowable amount of storage remaining available in bytes
	 * given account constraints for the device and the usage of the device from Virtuoso
	 * @return the amount of storage still available
	 */
	public long getAllowableStorageRemaining()
	{
		// Same truncating cast as getStorageUsed.
		return (long) contentBox.allowableStorageRemaining();
	}
	
	/**
	 * This call indicates whether the power status of the device is sufficient to begin a download operation
	 * and is therefore ok for the SDK to proceed
	 * @return <strong>true </strong>if the power status is ok for downloading
	 * <strong>false </strong> otherwise
	 */
	public boolean isPowerStatusOK()
	{
		return contentBox.powerStatusOK();
	}
	
	/**
	 * This call indicates whether the network status is appropriate for the SDK to proceed
	 * with an active download or upload operation.
	 * @return <strong>true </strong>if the network status is ok for downloading and network access is allowed by the user devices, 
	 * <strong>false </strong> otherwise
	 */
	public boolean isNetworkStatusOK()
	{
		return contentBox.networkStatusOK();
	}
	
	/**
	 * This call indicates whether the disk device has sufficient capacity.
	 * In certain circumstances, such as when the device is full, it may
	 * not be appropriate for the SDK to proceed with any storage activity.
	 * @return <strong>true </strong>if the disk status is appropriate for storage activities to proceed
	 * <strong>false </strong> otherwise
	 */
	public boolean isDiskStatusOK()
	{
		return contentBox.diskStatusOK();
	}
	
	/**
	 * This call indicates whether operating limits on concurrent downloads have been reached
	 * @return <strong>true</strong> if there are sufficient resources to start or continue a download
	 * <strong>false </strong> otherwise
	 */
	public boolean isDownloadLimitOK()
	{
		return contentBox.downloadLimitOK();
	}
	
	/**
	 * This call indicates whether the monthly data that is available to Virtuoso for cellular downloads
	 * is exceeded.
	 * @return <strong>true</strong> if data is available
	 * <strong>false</strong> if monthly allowance is exceeded
	 */
	public boolean isCellularDataQuotaOK()
	{
		return contentBox.cellularDataQuotaOK();
	}
	
	/**
	 * A getter to return amount of cellular data downloads used this month
	 * @return Utilized data for month in bytes
	 */
	public long getUtilizedCellularDataQuota()
	{
		// Same truncating cast as getStorageUsed.
		return (long) contentBox.utilizedCellularDataQuota();
	}
	
	/**
	 * This is a getter for the ISettings object which allows you to get specific configuration information 
	 * from the SDK and to set various parameters on the Virtuoso system, for example priority levels 
	 * for downloads or notification information. This is dependent on the permissions and service parameters in place on your account.
	 * @return the ISettings object
	 */
	public ISettings getSettings()
	{
		return contentBox.getSettings();
	}
	
    /**
     * This is a getter for the {@linkplain IBackplane} object
     * @return the IBackplane object
     */
    public IBackplane getBackplane()
    {
        return contentBox.getBackplane();
    }

	/**
	 * Creates a basic (default) subscription for media assets managed by the server 
	 * with a corresponding UUID.
	 * This is an asynchronous call and results will be returned through the onSubscriptionStatus observer method. 
	 * @param uuid The unique uuid identifying the media subscription for the server
	 */
	public void subscribe(String uuid)
	{
		// This matches calling the five-argument overload with (uuid, Integer.MAX_VALUE, true, -1,
		// true). Integer.MAX_VALUE leaves no practical item cap.
		contentBox.subscribe(uuid, Integer.MAX_VALUE, true, -1, true, "unknown");
	}
	/**
	 * Add a subscription for media assets managed by the server.
	 * This is an asynchronous call and results will be returned through the onSubscriptionStatus observer method..
	 * @param uuid The unique uuid identifying the media subscription for the server
     * @param maxItems The maximum items to download.
     * @param canDelete A flag used to determination assets are allowed to be deleted.
     * @param maxRate the maximum desired bitrate for the feed.
     * @param downloadInSequence Indicates if assets should be downloaded in sequence or not.
	 */
    public void subscribe(String uuid,
                                   int maxItems,
                                   boolean canDelete,
                                   int maxRate,
                                   boolean downloadInSequence)
    {
        // Both overloads pass the fixed trailing value "unknown", so callers of this class cannot
        // set it.
        contentBox.subscribe(uuid, maxItems, canDelete, maxRate, downloadInSequence, "unknown");
    }
    
	/**
	 * Cancel an existing subscription for media assets managed by the server.
	 * This is an asynchronous call and results will be returned through the onUnsubcribe observer method.
	 * @param uuid The unique uuid identifying the media subscription for the server.
	 */
	public void unsubscribe(String uuid)
	{
		contentBox.unsubscribe(uuid);
	}
	
	/**
	 * Requests the current list of subscriptions available from the server.
	 */
	public void getSubscriptions()
	{
		// Nothing is returned here; this only issues the request to the content box.
		contentBox.subscriptions();
	}
	
	/**
	 * Set the maximum number of items for the specified feed.
	 * In this case, and this case only, 0 means set to the server maximum.
	 * @param feedUuid The UUID of the Feed to be modified.
	 * @param maxAssets The maximum number of assets allowed on the device 
	 */
	public void setFeedMaxAssets(String feedUuid, int maxAssets)
	{
		// There is no range check; 0 and negative values reach the content box as given.
		contentBox.setFeedMaxItems(feedUuid, maxAssets);
	}
	
	/**
	 * Get the maximum number of items for the specified feed.
	 * In this case, and this case only, 0 means set to the server maximum.
	 * @param feedUuid The UUID of the Feed to be modified.
	 * @return The maximum number of items that are allowed for the specified feed.
	 */
	public int getFeedMaxAssets(String feedUuid)
	{
		return contentBox.getFeedMaxItems(feedUuid);
	}
	
	/**
	 * Set the flag allowing the SDK to delete items for the specified feed.
	 * @param feedUuid The UUID of the Feed
	 * @param bCanDelete <strong>true</strong> will allow command and control service to delete items in this feed.
     * <br><strong>false</strong> the feed will not be affected by server commands to delete points of interest.
	 */
	public void setFeedCanDelete(String feedUuid, boolean bCanDelete)
	{
		contentBox.setFeedCanDelete(feedUuid, bCanDelete);
	}
	
	/**
	 * Get the flag allowing the SDK to delete items for the specified feed.
	 * @param feedUuid The UUID of the Feed.
	 * @return <strong>true</strong> should the command and control service be able to delete components, <strong>false</strong> otherwise
	 */
	public boolean getFeedCanDelete(String feedUuid)
	{
		return contentBox.getFeedCanDelete(feedUuid);
	}
	
	/**
	 * Set the flag to determine if media assets belonging to this feed are downloaded in sequential order or in order of priority.
	 * @param feedUuid The UUID for the feed
	 * @param bDownloadInSequence - if true, media assets for the feed will be downloaded in order of creation date.
	 * If this is set false, they will be downloaded in order of priority.
	 */
	public void setFeedDownloadInSequence(String feedUuid, boolean bDownloadInSequence)
	{
		contentBox.setFeedDownloadInSequence(feedUuid, bDownloadInSequence);
	}
	
	/**
	 * Get the flag that determines if media assets in the feed are downloaded in order of creation date or in order of priority.
	 * @param feedUuid - The UUID of the Feed.
	 * @return <strong>true</strong> if assets belonging to this feed are downloaded in order of creation date; 
	 * <strong>false</strong> if assets are downloaded in priority order.
	 */
	public boolean getFeedDownloadInSequence(String feedUuid)
	{
		return contentBox.getFeedDownloadInSequence(feedUuid);
	}

	/**
	 * This is not used for HLS content.
	 * For simple bitrate switching, there is one asset for each instance of an asset provided.
	 * Your application will determine the appropriate media asset file descriptor based on the
	 * version that best fits the device and display type.  In order to support this possibility
	 * assets are each given their own uuid.
	 * <br>Use this call to establish the maximum bitrate to download for a particular feed.
	 * An attempt to download an asset with a bitrate higher than specified results in
	 * an error and no download.
	 * <br>A maximum bitrate of 0 represents no limitation on the maximum bitrate.
	 * @param feedUuid	The UUID of the Feed.
	 * @param maxRateInBPS The maximum allowable bitrate of an asset version for download expressed in bits per second.
	 */
	public void setFeedMaxBitRate(String feedUuid, int maxRateInBPS)
	{
		// No range check; the value is passed through as given.
		contentBox.setFeedMaxBitRate(feedUuid, maxRateInBPS);
	}
	
	/**
	 * This is not used for HLS content.
	 * For simple bitrate switching, there is one asset for each instance of an asset provided.
	 * Your application will determine the appropriate media asset file descriptor based on the
	 * version that best fits the device and display type.  In order to support this possibility
	 * assets are each given their own uuid.
	 * <br>Use this call to establish the maximum bitrate to download for a particular feed.
	 * An attempt to download an asset with a bitrate higher than specified results in
	 * an error and no download.
	 * <br>A maximum bitrate of 0 represents no limitation on the maximum bitrate.
	 * @param feedUuid The UUID of the Feed
	 * @return The maximum allowable bitrate of an asset version for download expressed in bits per second.
	 */
	public int getFeedMaxBitRate(String feedUuid)
	{
		return contentBox.getFeedMaxBitRate(feedUuid);
	}
	
	/**
	 * This is for manual assignment of assets to feeds.  This is typically done for remote
	 * management of a shared media feed using Command and Control messaging.
	 * Use this method to issue true/at_priority command to the device. priorities are intended
	 * for usage internal to a feed.
	 * @param priority The priority of the asset in sequential form
	 * @param assetID The Asset ID
	 */
	public void addAssetToFeed(int priority, String assetID)
	{
		// The argument order is swapped on the way through. This method takes (priority, assetID),
		// registerItem takes (assetID, priority).
		contentBox.registerItem(assetID, priority);
	}
	
	/**
	 * The application can register its own observers to receive the
	 * various virtuoso events.  The library defines an interface class full of methods which must be implemented.
	 * The library then uses these method when appropriate to return information to the developer.
	 * Observers must implement any or all of the callbacks in the IObserver. These will
	 * represent the events that your application can receive from the SDK. 
	 * None of these is mandatory, as there is no guaranteed all events will be issued in all situations.
	 * @param observer an object implementing the Observers.iObserver class.
	 */
	public void addObserver(Observers.IObserver observer)
	{
		contentBox.addObserver(observer);
	}

	/**
	 * Removes a previously registered observer.
	 * @param observer - the observer of class IObserver
	 */
	public void removeObserver(Observers.IObserver observer)
	{
		contentBox.removeObserver(observer);
	}

	/**
	 * Get the underlying KeyStore object used to manage content keys associated with secure media assets
	 * @return The KeyStore object that conforms to the <em>IKeyStore</em> interface.
	 */
    public IKeyStore getKeyStore() throws KeyStoreException
    {
    	// A KeyStoreException from the content box propagates unchanged.
    	return contentBox.keyStore();
    	
    }

	/**
	 * The constructor passes the caller's context here, not the application one.
	 * getApplicationContext is applied again below, so the content box is built on the application
	 * context either way.
	 */
	private void createContentBox(final Context applicationContext)
	{
		contentBox = new VirtuosoContentBox(applicationContext.getApplicationContext());
	}

	/**
	 * Returns the underlying content box object.
	 */
	protected Object getContentBox()
	{
		// This is typed as Object, so subclasses must cast to use it; the concrete content box
		// type is not part of this signature.
		return contentBox;
	}
}
