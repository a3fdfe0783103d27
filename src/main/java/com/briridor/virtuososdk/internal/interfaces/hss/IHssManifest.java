/*
 * Exposes a parsed HSS manifest's duration, timescale, stream indices and URL, as handed to parse
 * observers.
 */
package com.briridor.virtuososdk.internal.interfaces.hss;

import com.briridor.virtuososdk.hssmanifest.impl.StreamIndex;

import java.net.URL;
import java.util.List;

public interface IHssManifest {
	long getDuration();

	long getTimescale();

	List<StreamIndex> getStreamIndices();

	URL getUrl();
}
