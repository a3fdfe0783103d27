package com.briridor.virtuososdk.client;

import android.os.Bundle;

/**
 * An interface to a segment of an asset. 
 */
public interface ISegment {
	
	/**
	 * Get the parentID of this asset.  If it's the root asset -1 is returned
	 * @return parent id as String
	 */
	public String getParentUuid();
	
	/**
	 * Returns true if the segment is structured as an encryption segment
	 * @return Boolean
	 */
	public boolean isEncryptionSegment();


	/**
	 * Get the relative path for this segment
	 * @return relative path
	 */
	public String getRemotePath();

	/**
	 * get the local file path for this asset
	 * @return segment file path
	 */
	public String getFilePath();
	
	/**
	 * Get the download status of a segment
	 * @return status as integer
	 */
	public int getDownloadStatus();

	/**
	 * Get the expected size of the file when fully downloaded
	 * @return size of segment in bytes
	 */
	public double getExpectedSize();

	/**
	 * Get the content size of the download
	 * @return the content size of the download
	 */
	public double getContentLength();
	
	/**
	 * Get the current file progress and subtract any segment headers if necessary
	 * @return current size of file in bytes
	 */
	public  double getCurrentSize();

	/**
	 * Set custom header information associated with this segment for the download request
	 * @param headers A Bundle containing the header key, value pair
	 */
	public void setCustomHeaders(Bundle headers);
	
	/**
	 * Returns the custom headers added to this segment
	 * @return Bundle or null if none are set
	 */
	public Bundle getCustomHeaders();
	
	/**
	 * Gets the status code of the last download attempt
	 * @return HTTP status code
	 */
	public int getLastStatusCode();
	
	/**
	 * Get the segment's id
	 * @return int id
	 */
	public int getId();
	
	/**
	 * Is this segment pending and awaiting local parent asset completion
	 * @return true if pending
	 */
	public boolean isPending();

}
