package com.briridor.virtuososdk.client;

/**
 * Interface for the asset queue.  
 * Assets that are added to the queue are downloaded in the order that they are added.
 * Assets may also be removed and reinserted in the queue to change the order in which they are downloaded.
 * 
 */
public interface IQueue extends IAssetProvider
{   
    /**
     * Return status of queued asset
     */
    public interface IQueuedAssetPermissionObserver {
        /**
         * The permission state of the asset. If permission is not authorized
         * it can be that the status code will define the reason. If permission state
         * is unknown, this implies an error has occurred in the permission requesting flow
         * and is likely this asset was never added to the queue in the first place.
         * This can be observed by passing a nil permissionObserver or passing
         * false into the permitted param.
         * @param permitted State as to whether the asset has been authorized for downloading to proceed
         * @param assetInQueue is true if this asset is added to the queue.
         * @param asset referenced to the new queued asset
         * @param statusCode returned in event of permission denied.
         */
        public void onQueuedWithAssetPermission(boolean permitted, boolean assetInQueue, com.briridor.virtuososdk.client.IAsset asset, int statusCode);
    }

	/**
	 * Add an asset to the end of the queue
	 * @param asset asset to be added to the queue
	 */
	public void add(IAsset asset);
	
	/**
	 * Add an asset to the Nth position of the queue
	 * The index must be valid for the current queue.
	 * To put an operation at the front of the queue use the index 0. To put at the end get the {@link IQueue#size()} 
	 * @param asset the response object for an asset to be added to the queue
	 * @param index the N position of the queue
	 */
	public void addAt(IAsset asset, int index);
	
	/**
	 * Moves an asset to the Nth position of the queue
	 * The index must be valid for the current queue.  
	 * To put an asset at the front of the queue use 0. To put at the end get the {@link IQueue#size()} as the index.  
	 * @param asset the response object for an asset to be added to the queue
	 * @param index the N position of the queue
	 */
	public void move(IAsset asset, int index);

	/**
	 * Moves an asset for the Nth position of the queue a new position.
	 * The fromIndex and toIndex must be within the bounds of the queue.
	 * @param fromIndex, the index of where the element should be found
	 * @param toIndex, the index of where the element should be placed
	 */
	public void move(int fromIndex, int toIndex);
		
	/**
	 * Returns the number of items that are currently in the queue.
	 * @return number of items in the queue
	 */
	public int size();
	
	/**
	 * Removes all items in the queue.
	 * Items that are in the process of downloading will be completed before removing them from the queue.
	 */
	public void flush();
	
	/**
	 * Queue an asset in the SDK. 
	 * If the asset is not in an error state it will be placed low in the queue and any pre existing asset errors will not effect its state further in the queue. 
	 * This method can be used to bypass errors and set an asset immediately back to queued.
	 * @param asset the asset to be inserted into the download queue
	 * @param permissionObserver to hook into the permission response and pending download process.
	 */
	public void add(IAsset asset, IQueuedAssetPermissionObserver permissionObserver);
	
	/**
	 * Queue an asset in the SDK.
	 * If the asset is not in an error state it will be placed at the Nth position in the download queue and any pre existing asset errors will not effect its state further in the queue.
	 * This method can be used to bypass errors and set an asset immediately back to queued.
	 * @param asset the asset to be inserted into the download queue
	 * @param index the N position of the queue
	 * @param permissionObserver to observer hook if you want to sync entry into queue
	 */
	public void addAt(IAsset asset, int index, IQueuedAssetPermissionObserver permissionObserver);

    /**
     * Resets the download error count on an asset so it can be placed in the download queue again
     * @param assetId the Id of the asset to be retried.
     * @return true if the errors could be reset
     */
    boolean resetErrors(int assetId);
	
}
