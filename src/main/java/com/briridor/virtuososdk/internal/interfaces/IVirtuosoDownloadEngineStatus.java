package com.briridor.virtuososdk.internal.interfaces;

import android.os.Parcelable;

import com.briridor.virtuososdk.download.VirtuosoEngineStatus;

/**
 * The interface of objects returned to the user when the download engine status
 * has changed. 
 */
public interface IVirtuosoDownloadEngineStatus extends Parcelable {

	/**
	 * Current engine status code.
	 */
	int status();
		

	/**
	 * Standard creator function needed by parcelable
	 */
	public static final Parcelable.Creator<IVirtuosoDownloadEngineStatus> CREATOR = VirtuosoEngineStatus.CREATOR;

}
