package com.briridor.virtuososdk.client;

import android.os.Parcelable;

import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;

/**
 * Interface representing a File stored on this device.  
 * Use this interface to get information about the current asset.  
 */
public interface IFile extends IAsset {
    /**
     * {@link Parcelable.Creator} for this class
     */
    public static final Parcelable.Creator<IFile> CREATOR = InterfaceFactory.FILE_CREATOR;

	/**
	 * Get the mime type expected from the default url response
	 * @return mimetype as string
	 */
	public String getExpectedMimeType();
	/**
	 * Get the url path of this asset
	 * @return Path to file
	 */
	public String getFilePath();
}
