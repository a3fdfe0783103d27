package com.briridor.virtuososdk.client;

import android.os.Bundle;

/**
 * Interface representing an Asset stored on this device.
 * Use this interface to get information about the current asset.
 */
public interface IAsset extends IIdentifier {

	/**
	 * Get the download status of the file
	 * @return status as integer
	 */
	int getDownloadStatus();

	/**
	 * Get the overall progress
	 * @return Current Fraction Complete
	 */
	double getFractionComplete();

	/**
	 * Get the expected size of the file when fully downloaded
	 * @return size of file in bytes
	 */
	double getExpectedSize();

	/**
	 * Get the current file progress and subtract any segment headers if necessary
	 * @return current size of file in bytes
	 */
	double getCurrentSize();

	/**
	 * Get the content length of the download
	 * @return the content length
	 */
	double getContentLength();

	/**
	 * Get the current number of error status the asset has triggered
	 * @return quantity of errors for this asset
	 */
	long getErrorCount();

	/**
	 * Get the asset's identifier
	 * @return the asset id
	 */
	String getAssetId();

	/**
	 * Get the download limit of this asset
	 * @return limit of this asset
	 */
	int getAssetDownloadLimit();

	/**
	 * Set the number of times the asset is allows to be downloaded 
	 * Negative values means this asset can be downloaded and redownloaded any number of times 
	 * @param reachLimit the new download limit
	 */
	void setAssetDownloadLimit(int reachLimit);

	/**
	 * Set additional header information utilized in connection requests with regards to this asset
	 * @param headers  the {@link Bundle} containing the header info
	 */
	void setCustomHeaders(Bundle headers);

	/**
	 * Get the additional header information utilized in connection requests with regards to this asset
	 * @return the {@link Bundle} containing the header info
	 */
	Bundle getCustomHeaders();

	/**
	 * Get the last status code returned from Http connections
	 * @return code of last status response
	 */
	int getLastStatusCode();

	/**
	 * The url reference of this asset  
	 * @return url
	 */
	String getAssetURL();

	/**
	 * Set a new url for this asset.
	 * @param url new url 
	 */
	void setAssetUrl(String url);

	/**
	 * Set the new expiration window after asset ead.
	 * @param after new expiration window.
	 */
	void setEad(long after);

	/**
	 * Set the new expiration window after asset eap.
	 * @param after new expiration window.
	 */
	void setEap(long after);

	/**
	 * Get the metadata of this asset 
	 * @return metadata string
	 */
	String getMetadata();

	/**
	 * Set the metatdata of this asset.
	 * @param metadata new metadata
	 */
	void setMetadata(String metadata);

	/**
	 * Get the timestamp of availability of this asset after ead.
	 * @return timestamp of expiration.
	 */
	long getEad();

	/**
	 * Get the timestamp of availability of this asset after eap.
	 * @return timestamp of expiration.
	 */
	long getEap();

	/**
	 * Get the date that app's start to permit downloads for this asset
	 * @return time in milliseconds - epoch based
	 */
	long getStartWindow();
	
	/**
	 * Get the date that app's stop to permit downloads for this asset
	 * @return time in milliseconds - epoch based
	 */
	long getEndWindow();

	/**
	 * Set the adjusted time of availability of this asset after eap.
     * @param after new override expiration window. 0 for no end more end date
     */
	void setEndWindow(long after);

	/**
	 * Set the adjusted time of availability of this asset after ead
     * @param after new override expiration window. 0 for no start date.
     */
	void setStartWindow(long after);

    /**
     * Gets the date in milliseconds of the first play recorded by playback engine for this asset. It
     * will contain a value of zero if undetermined ie not yet downloaded, or predownloaded, or does
     * not have a consumption played time configured in the eap.  If the asset is determined to remain
     * in a non viewable state, further play occurrences will not be recorded. If the date was determined
     * to be in a viewable state then further play occurrences will be recorded. All plays should be
     * recorded by your backend service.
     * @return time in milliseconds - epoch based
     */
    long getFirstPlayTime();

    /**
     * Returns the last response received from the permissions server, indicating if the user is permitted
     * to download and if so whether the user must expire/delete this asset.
     * @return the last permission response.
     */
    IAssetPermission getLastPermissionResponse();


    /**
     * Returns the epoch time that the download completed at. If the asset has not completed this will
     * return 0.
     * @return the completed at epoch time (if completed.) Can be 0
     *
     */
    long getCompletionTime();
}
