package com.briridor.virtuososdk.internal.interfaces;

import android.content.ContentResolver;
import android.content.Context;

import com.briridor.virtuososdk.client.IFile;

/**
 * A single-file asset; adds path handling to the internal asset contract.
 */
public interface IEngVFile extends IFile, IEngVAsset {

	/**
	 * Tell the file the full path to the parent directory
	 * @param path path to directory (should only include application storage directory, not cache directory, full path
	 * for instance:
	 * /mnt/sdcard/Virtuoso/UserData/testDir/
	 * <p/>
	 * getExternalStorageDirectory
	 * /cache
	 */
	void setFilePath(String path);

	/**
	 * This is the internal manner the file is stored. Main application shouldn't need this, but it is necessary for the SDK
	 * @return the full path + filename to the file, which is just a sanitised URL
	 */
	String internalFilePath();

	/**
	 * This sets the standard fields for the IFileHLS, but these are stored locally
	 * @param expectedSize the expected size of the file
	 */
	@Override
    void setExpectedSize(double expectedSize);

	/**
	 *  regenerate the file path.
	 *  Only really used as part of importing or exporting from the database
	 */
	void regenerateFilePath(ContentResolver resolver, String baseDirectory, Context context);

	/**
	 * Set the mime type of the asset
	 * @param mimeType the mime type of the asset
	 */
	void setMimeType(String mimeType);

}
