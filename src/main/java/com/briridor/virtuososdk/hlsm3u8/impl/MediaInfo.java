package com.briridor.virtuososdk.hlsm3u8.impl;

/**
 * An #EXT-X-MEDIA rendition of a master playlist.
 */
public interface MediaInfo {
    String getType();

    String getGroupID();

    String getName();

    /**
     * AUTOSELECT and DEFAULT are strings, not booleans.
     */
    String getAutoselect();

    String getDefault();

    String getLanguage();

    /** The URI attribute as written, or null. */
    String getUri();

    /** The tag line with its URI attribute's value replaced by URI_TAG. */
    String getLineWithUriTag();
}
