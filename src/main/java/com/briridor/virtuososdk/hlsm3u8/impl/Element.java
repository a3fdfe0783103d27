package com.briridor.virtuososdk.hlsm3u8.impl;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * One entry of a playlist: a media segment, a variant (master playlist) or a rendition
 * (#EXT-X-MEDIA, which has no URI line), with the tags written before it.
 */
public interface Element {
    /** The URI line, or null for a rendition. */
    URI getURI();

    /** The #EXTINF duration in seconds, or -1. */
    float getDuration();

    /**
     * Null when the builder was never given a title.
     */
    String getTitle();

    /**
     * True exactly when getEncryptionInfo() is non-null.
     */
    boolean isEncrypted();

    EncryptionInfo getEncryptionInfo();

    /**
     * Variants answer true here; renditions answer true to isMedia().
     */
    boolean isPlayList();

    PlaylistInfo getPlayListInfo();

    boolean isMedia();

    MediaInfo getMediaInfo();

    /** The #EXT-X-PROGRAM-DATE-TIME in ms, or -1. */
    long getProgramDate();

    /** The tags in order, as name and value (null when the tag has none). */
    List<Map.Entry<String, String>> getTags();
}
