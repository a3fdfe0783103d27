package com.briridor.virtuososdk.internal.interfaces.m3u8;

import java.net.URI;

/**
 * Interface for accessing media list information about an individual media .
 *
 */

public interface IHlsMediaInfo {

	/**
	 * Gets the raw M3U8Line
	 * @return the raw M3U8Line
	 */
	public String getLineWithUriTag();
 /**
 * Gets the media type parameter
 * @return return the media type parameter
 */
	public String getType();
	/**
	 * Gets the URI parameter.
	 * @return Returns the URI parameter
	 */
	public URI getURI();
	/**
	 * Gets the autoselect parameter
	 * @return return the autoselect parameter
	 */
	public String getAutoselect();
	/**
	 * Gets the default parameter
	 * @return return the default parameter
	 */
	public String getDefault();
	/**
	 * Gets the language parameter
	 * @return return the language parameter
	 */
	public String getLanguage();
	/**
	 * Gets the name parameter
	 * @return return the name parameter
	 */
	public String getName();
	/**
	 * Gets the group id parameter
	 * @return return the group id parameter
	 */
	public String getGroupID();
	
	/**
	 * Returns the manifest type as an int code.
	 */
	public int getManifestType();
	public String getSubFolder();
}
