/*
 * Exposes a parsed HLS playlist's elements, raw text, target duration, URL and descriptive fields,
 * as passed to M3u8ParserObserver.onManifestParseComplete.
 */
package com.briridor.virtuososdk.internal.interfaces.m3u8;

import com.briridor.virtuososdk.hlsm3u8.impl.Element;

import java.net.URL;
import java.util.List;

public interface IHlsManifest {
	List<Element> getElements();

	String getRawManifest();

	int getTargetDuration();

	URL getUrl();

	String getVersion();

	String getType();

	int getVariant();

	String getSourceName();

	Object getTag();
}
