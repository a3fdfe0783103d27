package com.briridor.virtuososdk.internal.interfaces.m3u8;

import java.net.URI;

/**
 * Interface for accessing PlaylistInfo objects. These are a parsed representation of the #EXT-X-STREAM item.
 *
 */
public interface IHlsPlaylistInfo {

	/**
	 * Gets the raw M3U8Line
	 * @return the raw M3U8Line
	 */
	public String getLine();
	
	/**
	 * Gets the URI parameter.
	 * @return Returns the URI parameter
	 */
	public URI getURI();

	
	/**
	 * Gets the name of audio stream listed
	 * @return return the name of audio stream listed
	 */
	public String getAudioGroup();
	/**
	 * Gets the name of subtitle stream listed
	 * @return return the name of subtitle stream listed
	 */
	public String getSubtitleGroup();
	/**
	 * Gets the bandwidth parameter
	 * @return return the bandwidth parameter
	 */
	public int getBandWidth();
	/**
	 * Returns the program id value of the stream entry.
	 */
	public int getProgramId();
	public String getResolution();
	public String getCodecs();
	
	
	
}
