/*
 * Adapts a parsed HLS Playlist to the IHlsManifest interface, pairing it with the URL, variant
 * number, source name and tag object given at construction. The playlist-backed getters forward to
 * the playlist but tolerate a null one, returning an empty list, an empty string or zero. The
 * other getters return the stored constructor values unchanged.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import com.briridor.virtuososdk.hlsm3u8.impl.Element;
import com.briridor.virtuososdk.hlsm3u8.impl.Playlist;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsManifest;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

final class HlsManifestWrapper implements IHlsManifest {

    final Playlist playlist;
    final URL url;
    final int variant;
    final String sourceName;
    final Object tag;

    public HlsManifestWrapper(Playlist p, URL u, int v, String s, Object o) {
        playlist = p;
        url = u;
        sourceName = s;
        variant = v;
        tag = o;
    }

    @Override
    public List<Element> getElements() {
        // A new empty list is built on each call, so a caller that adds to it changes nothing held
        // here.
        if(playlist == null)
            return new ArrayList<Element>();
        return playlist.getElements();
    }

    @Override
    public String getRawManifest() {
        return playlist != null ? playlist.getRawManifest() : "";
    }

    @Override
    public int getTargetDuration() {
        return playlist == null ? 0 : playlist.getTargetDuration();
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getVersion() {
        // Like the getters above, this one checks for a null playlist.
        return playlist != null ? playlist.getVersion() : "";
    }

    @Override
    public String getType() {
        return playlist != null ? playlist.getType() : "";
    }

    @Override
    public int getVariant() {
        return variant;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public Object getTag() {
        return tag;
    }
}
