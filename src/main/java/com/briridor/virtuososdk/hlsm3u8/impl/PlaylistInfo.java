package com.briridor.virtuososdk.hlsm3u8.impl;

/**
 * An #EXT-X-STREAM-INF variant of a master playlist.
 */
public interface PlaylistInfo {
    int getProgramId();

    /**
     * The BANDWIDTH attribute, as an int.
     */
    int getBandWitdh();

    String getCodecs();

    String getSubtitles();

    String getAudio();

    /**
     * As written, for example 1280x720; not split.
     */
    String getResolution();

    /** The tag line as written. */
    String getLine();
}
