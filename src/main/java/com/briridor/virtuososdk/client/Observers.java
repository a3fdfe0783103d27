package com.briridor.virtuososdk.client;

/**
 * Namespace class containing all observers available from the Virtuoso Service
 */
public final class Observers {

    /**
     * This is a namespace for observer interfaces only.
     */
    private Observers() {}   // disable instantiation

    /**
     * Tagging interface for all observers.
     */
    public static interface IObserver {}

    /**
     * Defines an interface for objects that need to know when the engine has completed a backplane related
     * operation.
     */
    public static interface IBackplaneObserver extends IObserver {
        /**
         * Called on the main thread based on API requests that are submitted to the backplane.
         * @param requestId type of request that was submitted.
         * @param errorCode optional error code that will be zero if there was no error.  Other error codes may be
         * added in the future.
         */
        public void requestComplete(int requestId, int errorCode);

    }

    /**
     * Observers any time there are lifecycle events affecting a queued asset such as:
     * <br>An asset has started downloading, record manifest has finished parsing etc.</br>
     */
    public static interface IQueueObserver extends IObserver {

        /**
         * Any time the queue has reached an update
         */
        public void engineUpdatedQueue();

        /**
         * These callbacks pass an IIdentifier, not a full IAsset. Look the asset up through
         * IAssetManager.get(idf.getId()) when more detail is needed.
         */
        public void engineCompletedDownloadingSegment(IIdentifier idf);

        public void enginePerformedProgressUpdateDuringDownload(IIdentifier idf);

        /**
         * Start, completion and error callbacks all identify the asset through its IIdentifier.
         * Compare getUuid or getId values, not object references.
         */
        public void engineStartedDownloadingAsset(IIdentifier idf);

        /**
         * The parameter is named s here but carries the same kind of IIdentifier as the other
         * callbacks.
         */
        public void engineCompletedDownloadingAsset(IIdentifier s);

        /**
         * Error callbacks may arrive many times for one asset. Check getErrorCount on the
         * looked-up asset rather than counting calls.
         */
        public void engineEncounteredErrorDownloadingAsset(IIdentifier idf);

        /**
         * Only this callback reports a plain asset id string. Resolve it with
         * IAssetManager.getByAssetId, which can return several assets or an empty list.
         */
        public void engineEncounteredErrorParsingAsset(String assetId);
    }

    /**
     * Define an interface for observing the engine events
     */
    public static interface IEngineObserver extends IObserver {

        /**
         * Called when the backplane online/offline state has changed. The engine might go back offline
         * after the backplane has been reported as being online.
         */
        public void backplaneSettingChanged(int state);

        /**
         * Called when a setting has changed.
         */
        public void settingChanged(int setting);

         /**
         * Called when the asset is expired from the sdk
         * @param asset asset that has expired
         */
        public void assetExpired(IIdentifier asset);

        /**
         * Called when an asset is deleted and returns the uuid and the url reference
         * @param uuid the asset id
         * @param url full url
         */
        public void assetDeleted(String uuid, String url);

        /**
         * If engine does not start this will be fired
         * @param reason the reason that the engine didn't start
         */
        public void engineDidNotStart(String reason);
        
        /**
         * If network status changed. 
         * 
         * @param status the state integer.
         */
        public void engineStatusChanged(int status);
    }

    /**
     * Define an interface for observing the subscription requests from the backplane.
     */
    public static interface ISubscriptionObserver extends IObserver {

        /**
         * The subscription service fetches the subscriptions from the server
         * and cached locally on the device. If a request fails this call can return an empty array when
         * connectivity and authentication issues have stopped the sync with the backplane.  Note that the sdk will
         * manage subscription states related to the cache so it is not necessary to check if you have responded to a change
         * in this observer. Call back is on the main thread.
         * @param requestId the id of the request
         * @param subscriptions array of subscriptions.  If null an error has occurred
         */
        public void onSubscriptions(int requestId, String[] subscriptions);

        /**
         * The service fires after a call to subscribe, the request id will indicate whether the subscription is to be processed by the sdk or
         * rejected.  Failures can include asset subscription limit reached and category bitrate set too low.
         * Note that the sdk will manage subscription states related to the cache so it is not necessary to check if you have responded to a change
         * in this observer. Call back is on the main thread.
         * @param requestId the id of the request
         * @param category subscription category that you tried to register for
         */
        public void onSubscribe(int requestId, String category);

        /**
         * The service fires after a call to unsubscribe, the request id will indicate whether the resource type has been unsubscribed.
         * Note, the sdk does not remove anything that has been previously downloaded on the current device. Note that the sdk will
         * manage subscription states related to the cache so it is not necessary to check if you have responded to a change
         * in this observer. Call back is on the main thread.
         * @param requestId the id of the request
         * @param category subscription category that you tried to unregister for
         */
        public void onUnsubscribe(int requestId, String category);
    }

}
