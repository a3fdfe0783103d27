/*
 * Takes a snapshot of a PlaylistInfo variant entry as an IHlsPlaylistInfo: the constructor copies
 * each value once, and the getters only return those copies.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import com.briridor.virtuososdk.hlsm3u8.impl.PlaylistInfo;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsPlaylistInfo;

import java.net.URI;

final class HlsPlaylistInfoWrapper implements IHlsPlaylistInfo {

    private final int programId;
    private final int bandWidth;
    private final String codecs;
    private final URI uri;
    private final String subtitles;
    private final String audio;
    private final String line;
    private final String resolution;

    /**
     * The URI comes from the caller rather than from info, and info is read only here, so later
     * changes to info are not seen. A null info throws NullPointerException on its first call. The
     * subtitle and audio values surface as getSubtitleGroup and getAudioGroup.
     */
    public HlsPlaylistInfoWrapper(URI u, PlaylistInfo info) {
        uri = u;
        bandWidth = info.getBandWitdh();
        programId = info.getProgramId();
        codecs = info.getCodecs();
        line = info.getLine();
        audio = info.getAudio();
        subtitles = info.getSubtitles();
        resolution = info.getResolution();
    }

    @Override
    public int getProgramId() {
        return programId;
    }

    @Override
    public int getBandWidth() {
        return bandWidth;
    }

    @Override
    public String getCodecs() {
        return codecs;
    }

    @Override
    public URI getURI() {
        return uri;
    }

    @Override
    public String getLine() {
        return line;
    }

    @Override
    public String getSubtitleGroup() {
        return subtitles;
    }

    @Override
    public String getAudioGroup() {
        return audio;
    }

    @Override
    public String getResolution() {
        return resolution;
    }
}
