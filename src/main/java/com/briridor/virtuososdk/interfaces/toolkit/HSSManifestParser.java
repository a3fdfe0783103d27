package com.briridor.virtuososdk.interfaces.toolkit;

import com.briridor.virtuososdk.hssmanifest.impl.Manifest;
import com.briridor.virtuososdk.internal.interfaces.IParserLocker;
import com.briridor.virtuososdk.internal.interfaces.ManifestParserError;
import com.briridor.virtuososdk.internal.interfaces.hss.HssManifestParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Fetches a Smooth Streaming manifest on its own thread and parses it.
 */
public final class HSSManifestParser {

	private HSSManifestParser() {
	}

	public static void parseTask(final URL url, final HssManifestParser.HSSManifestParserObserver observer, final IParserLocker locker) {
		// Each call starts a new thread, and the observer is called on that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (locker != null) {
					locker.getParserLock(HSSManifestParser.class.getName());
				}
				byte[] body;
				try {
					// Same fetch as HLS: the same timeouts, and status 400 and above becomes
					// IO_ERROR.
					body = HLSManifestParser.fetch(url);
				} catch (IOException e) {
					observer.onError(ManifestParserError.IO_ERROR, e.getMessage());
					return;
				}
				Manifest manifest;
				try {
					// the chunks' urls are made from the manifest's folder and each stream's url format
					String base = url.toString();
					// For example, ".../video/Manifest" gives ".../video". A URL with no '/'
					// throws here and ends as PARSE_ERROR.
					manifest = Manifest.parse(new ByteArrayInputStream(body), base.substring(0, base.lastIndexOf('/')));
				} catch (Exception e) {
					observer.onError(ManifestParserError.PARSE_ERROR, e.getMessage());
					return;
				}
				observer.onManifestParseComplete(new HssManifestWrapper(manifest, url));
			}
		}, "HSSManifestParser").start();
	}
}
