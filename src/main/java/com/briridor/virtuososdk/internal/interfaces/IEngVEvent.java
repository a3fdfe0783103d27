package com.briridor.virtuososdk.internal.interfaces;

import android.content.Context;

/**
 * Writable side of an event; the setters fill in the fields that the read-only event interface
 * exposes.
 */
public interface IEngVEvent extends IVirtuosoEvent {

	/**
	 * set the name tag
	 * @param name the name tag
	 */
	void setName(String name);
	
	/**
	 * Set the provider tag
	 * @param provider the tag
	 */
	void setProvider(String provider);

	/**
	 * Sets the custom flag
	 */
	void setCustom();

	/** sets the data string
	 * @param data string
	 */
	void setData(String data);

	/**
	 * Sets the numeric data
	 * @param data long
	 */
	void setData(long data);

	/** sets the asset id
	 * @param assetId id
	 */
	void setAssetId(String assetId);

	/**
	 * Sets the asset Id
	 * @param assetId id
	 */
	IEngVEvent setAssetId(int assetId);
	
	/**
	 * check the bearer tag to see if the token is set. if it isn't, then it will try to get it from the context
	 */
	void checkBearer();
	
	/**
	 * Save to persistence
	 * @param c context
	 * @param table table to save to
	 * @return returns whether save was succesful
	 */
	boolean save(Context c, String table);
}
