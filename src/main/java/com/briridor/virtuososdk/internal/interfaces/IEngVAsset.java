package com.briridor.virtuososdk.internal.interfaces;

import android.content.ContentValues;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetPermission;

/**
 * Internal, mutable view of an asset; it combines the public asset, the downloader's progress
 * setters and identifier setters.
 */
public interface IEngVAsset extends IAsset, IDownloadable, IEngVIdentifier {
	/**
	 * Constant to denote that no download or playback permission response is stored for this asset. This is often because the asset
	 * did not generate such a request or the body of the response was not set to null by the application.
	 */
	int DOWNLOAD_PERMISSION_NOT_SET = -1;

	/**
	 * 
	 * @return number of successful playbacks
	 */
	int getContentState();

	/**
	 * 
	 * @param firstPlayTime first play time
	 */
	void setFirstPlayTime(long firstPlayTime);

	/**
	 * 
	 * @param contentState number of successful playbacks
	 */
	void setContentState(int contentState);

	/**
	 * Set the asset id
	 * @param assetId the asset id
	 */
	void setAssetId(String assetId);

	/**
	 * Set the HTTP status code
	 * @param statusCode the status code
	 */
	@Override
    void setStatusCode(int statusCode);	

	/**
	 * Redeclared so the asset and segment contracts share one signature with the downloader
	 * interface.
	 */
	@Override
	void setContentLength(double contentLength);

	@Override
	void setCurrentSize(double currentSize);

	@Override
	void setDownloadStatus(int downloadStatus);

	@Override
	void setExpectedSize(double expectedSize);

	/**
	 * Sets the completion time to the given value
	 * @param completionTime time in UTC epoch ms
	 */
	void setCompletionTime(long completionTime);

	/**
	 * Get number of times asset download attempted
	 * @return integer count
	 */
	int retryCount();

	/**
	 * Set the number of consecutive errors during playback 
	 * @param errorCount integer count
	 */
	void setErrorCount(long errorCount);

	/**
	 * Set the number of retries
	 * @param retryCount integer count
	 */
	void setRetryCount(int retryCount);

	/**
	 * did the SDK generate this asset and try to download it for the user
	 * @return true if offline enabled
	 */
	boolean subscribed();

	/**
	 * set this asset to be subscribed for automatically downloading
	 * @param subscribed true if it should be downloaded
	 */
	void setSubscribed(boolean subscribed);

	/**
	 * Check whether the file or segment etc. is pending. 
	 * @return true if it is 
	 */
	boolean isPending();

	/**
	 * Sets whether it is pending or not
	 * @param pending
	 */
	void setPending(boolean pending);

	/**
	 * The custom headers of the asset as a string
	 * @return the custom header string
	 */
	String customHeaderString();
	
	/**
	 * The client associates this asset with a feed. This is
	 * very useful if tying an asset to collections or programs on
	 * the backend web servers.
	 * @return The id of the feed associated with this asset
	 */
	String feedUuid();

	/**
	 * Sets the feed id associated with this asset.
	 * @param feedUuid
	 */
	void setFeedUuid(String feedUuid);

	/**
	 * Percentage weighting of file
	 * @return double
	 */
	double percentWeighting();


	/**
	 * Determine if the asset was auto-created by the SDK to manage media playlists.
	 * @return true if the asset was auto-created
	 */
	boolean autoCreated();

	/**
	 * Set whether of not the media represented by the IAsset belongs to a complete set and is self-managed. 
	 * @param autoCreated
	 */
	void setAutoCreated(boolean autoCreated);

	/**
	 * Get the stored download permission code as supplied by the backend server.
	 * This value may be set to @ref DOWNLOAD_PERMISSION_NOT_SET if the client did not
	 * send a download permission request.
	 * @return The value if set, otherwise @ref DOWNLOAD_PERMISSION_NOT_SET
	 */
	int getDownloadPermissionCode();

	/**
	 * Set the stored download permission code as supplied by the backend server.
	 * It is recommended that the client does not use this directly as the SDK will
	 * do it on notification from the backend server.
	 * @param downloadPermissionCode The backend code
	 */
	void setDownloadPermissionCode(int downloadPermissionCode);

	/**
	 * Sets the permission response for this asset.
	 * The response will associate itself with the given asset.
	 * This should only be called as part of the process of updating the
	 * asset with the response from the backend server to a permission request.
	 * Note, should you interrogate the response object itself, you will find
	 * a copy of the asset it is associated with.
	 * @param response The response from the backend server.
	 */
	void setPermissionResponse(IAssetPermission response);

	/**
	 * Gets the raw response string based on the last permission request sent from
	 * the client.
	 * You should not rely on this function and note that after asset update, it will
	 * return null.
	 * @return The raw response string from the last permission request
	 */
	String getPermissionResponseString();

	/**
	 * The base 64 encoded asset permission.
	 * @return The base 64 string.
	 */
	String getBase64AssetPermission();

    /**
     * Get the content values representing this object for the database
     * @return the values
     */
    ContentValues getContentValues();
}
