package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.client.IIdentifier;

/**
 * Adds setters for the identifier fields, such as the database id and type tag, which the public
 * identifier only reads.
 */
public interface IEngVIdentifier extends IIdentifier {
	
	/**
	 * Set the uuid of the asset
	 * @param uuid the uuid of the asset
	 */
	void setUuid(String uuid);

	/**
	 * Set the database id
	 * @param id the id
	 */
	void setId(int id);

	/**
	 * Set the type tag
	 * @param type the type tag
	 */
	void setType(int type);
	
	/** Tells what authorization method is used
	 * @return authorization string
	 */
	String clientProviderAuth();

	/** Set the authorization of the provider
	 * @param auth string
	 */
	void setClientProviderAuth(String auth);
	
}
