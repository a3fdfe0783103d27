package com.briridor.virtuososdk.interfaces.toolkit;

import com.briridor.dash.mpd.MediaPresentationDescriptionParser;
import com.briridor.dash.mpd.VirtuosoMediaPresentationDescription;
import com.briridor.virtuososdk.internal.interfaces.IParserLocker;
import com.briridor.virtuososdk.internal.interfaces.ManifestParserError;
import com.briridor.virtuososdk.internal.interfaces.mpd.MpdManifestParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Fetches a DASH media presentation description on its own thread and parses it.
 */
public final class MPDManifestParser {

	private MPDManifestParser() {
	}

	/**
	 * Returns at once. On a thread named "MPDManifestParser" the observer then gets exactly one
	 * call: onError or onManifestParseComplete.
	 */
	public static void parseTask(final URL url, final MpdManifestParser.MPDManifestParserObserver observer, final IParserLocker locker) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null locker means no lock is taken.
				if (locker != null) {
					locker.getParserLock(MPDManifestParser.class.getName());
				}
				byte[] body;
				try {
					body = HLSManifestParser.fetch(url);
				} catch (IOException e) {
					observer.onError(ManifestParserError.IO_ERROR, e.getMessage());
					return;
				}
				VirtuosoMediaPresentationDescription mpd;
				try {
					mpd = new MediaPresentationDescriptionParser().parse(url.toString(), new ByteArrayInputStream(body));
				} catch (Exception e) {
					observer.onError(ManifestParserError.PARSE_ERROR, e.getMessage());
					return;
				}
				observer.onManifestParseComplete(mpd);
			}
		}, "MPDManifestParser").start();
	}
}
