package com.briridor.virtuososdk.client;

import android.os.Parcelable;

import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;

public interface IIdentifier extends Parcelable {
    /**
     * Parcelable requires this creator. Unparceling through the interface type goes through the
     * shared factory creator.
     */
    public static final Parcelable.Creator<IIdentifier> CREATOR = InterfaceFactory.FD_CREATOR;
	/**
	 * Get the absolute id of this asset
	 * @return unique id as int
	 */
	public int getId();

	/**
	 * Return this asset's UUID (note that this differs from the assetId field)
	 * @return uuid as string
	 */
	public String  getUuid();

	/**
     * Get the build in sdk type value of this class
     * @return type as int
     */
    public int getType();

}
