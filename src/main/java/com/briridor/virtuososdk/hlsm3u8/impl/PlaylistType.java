package com.briridor.virtuososdk.hlsm3u8.impl;

/**
 * The kinds of playlist the parser reads: M3U8 must start with #EXTM3U, plain M3U need not.
 */
public enum PlaylistType {
    /**
     * The header check is skipped.
     */
    M3U,
    /**
     * The only type Playlist.parse(InputStream) uses.
     */
    M3U8
}
