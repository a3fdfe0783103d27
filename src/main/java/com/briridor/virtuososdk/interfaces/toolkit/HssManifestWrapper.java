/*
 * Exposes a parsed Manifest through IHssManifest together with its source URL. Duration, timescale
 * and stream indices are read from the manifest on each call with no null check, so a null
 * manifest makes those getters throw NullPointerException.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import com.briridor.virtuososdk.hssmanifest.impl.Manifest;
import com.briridor.virtuososdk.hssmanifest.impl.StreamIndex;
import com.briridor.virtuososdk.internal.interfaces.hss.IHssManifest;

import java.net.URL;
import java.util.List;

final class HssManifestWrapper implements IHssManifest{
    final Manifest manifest;
    final URL url;

    public HssManifestWrapper(Manifest manifest, URL url) {
        this.manifest = manifest;
        this.url = url;
    }

    @Override
    public long getDuration() {
        return manifest.duration();
    }

    @Override
    public long getTimescale() {
        return manifest.timescale();
    }

    @Override
    public List<StreamIndex> getStreamIndices() {
        return manifest.streamIndices();
    }

    @Override
    public URL getUrl() {
        return url;
    }


}
