package com.briridor.virtuososdk.internal.interfaces.hss;

import com.briridor.virtuososdk.interfaces.toolkit.HSSManifestParser;

import java.net.URL;

public final class HssManifestParser {

	private HssManifestParser() {}

	/**
	 * An interface that an entity interested in hearing the results of a HSS
	 * manifest parse operation should implement
	 * 
	 *
	 */
	public interface HSSManifestParserObserver {
		public void onManifestParseComplete(IHssManifest manifest );
		public void onError(int code, String message);
	}
	
	/**
	 * Parse the HSS manifest with the given url
	 * Will call the parseTask method from HSSManifestParser work this.
	 *
	 * @param url location of manifest
	 * @param observer where to report parse result
	 */
	public static void parse(URL url, HSSManifestParserObserver observer) {
		// The third argument is passed as null.
		HSSManifestParser.parseTask(url, observer, null);
	}
}
