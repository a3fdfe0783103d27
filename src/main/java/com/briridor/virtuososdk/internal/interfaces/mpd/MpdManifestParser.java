package com.briridor.virtuososdk.internal.interfaces.mpd;

import com.briridor.virtuososdk.interfaces.toolkit.MPDManifestParser;

import java.net.URL;

public final class MpdManifestParser {
	
	private MpdManifestParser() {}

	/**
	 * An interface that an entity interested in hearing the results of a MPD
	 * manifest parse operation should implement
	 * 
	 *
	 */
	public interface MPDManifestParserObserver {
		public void onManifestParseComplete(IMpdManifest manifest );
		public void onError(int code, String message);
	}
	
	/**
	 * Parse the MPD with the given url
	 * Will call the parseTask method from MPDManifestParser work this.
	 *
	 * @param url location of manifest
	 * @param observer where to report parse result
	 */
	public static void parse(URL url, MPDManifestParserObserver observer) {
		// Parsing is handed to the toolkit parser with the third argument passed as null.
		MPDManifestParser.parseTask(url, observer, null);
	}
}
