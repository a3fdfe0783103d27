package com.briridor.virtuososdk.hlsm3u8.impl;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A playlist element as the parser builds it.
 */
final class Chunk implements Element {
    /**
     * The URI line; null for a rendition, which has none.
     */
    private final URI uri;
    private final float duration;
    private final String title;
    private final EncryptionInfo encryption;
    private final PlaylistInfo playlistInfo;
    private final MediaInfo mediaInfo;
    private final long programDate;
    private final List<Map.Entry<String, String>> tags;

    Chunk(URI uri, float duration, String title, EncryptionInfo encryption, PlaylistInfo playlistInfo,
          MediaInfo mediaInfo, long programDate, List<Map.Entry<String, String>> tags) {
        this.uri = uri;
        this.duration = duration;
        this.title = title;
        this.encryption = encryption;
        this.playlistInfo = playlistInfo;
        this.mediaInfo = mediaInfo;
        this.programDate = programDate;
        // A read-only view over the builder's list, not a copy. Elements keep separate lists only
        // because PlaylistBuilder.reset() starts a new list each time.
        this.tags = Collections.unmodifiableList(tags);
    }

    @Override public URI getURI() { return uri; }
    @Override public float getDuration() { return duration; }
    @Override public String getTitle() { return title; }
    /**
     * What kind of element this is follows from which info is non-null. A segment has none of
     * them.
     */
    @Override public boolean isEncrypted() { return encryption != null; }
    @Override public EncryptionInfo getEncryptionInfo() { return encryption; }
    @Override public boolean isPlayList() { return playlistInfo != null; }
    @Override public PlaylistInfo getPlayListInfo() { return playlistInfo; }
    @Override public boolean isMedia() { return mediaInfo != null; }
    @Override public MediaInfo getMediaInfo() { return mediaInfo; }
    @Override public long getProgramDate() { return programDate; }
    @Override public List<Map.Entry<String, String>> getTags() { return tags; }

    @Override
    public String toString() {
        // Prefers the URI. Failing that, it shows the rendition's line with its URI masked, and
        // otherwise nothing.
        return "Chunk[" + (uri != null ? uri : mediaInfo != null ? mediaInfo.getLineWithUriTag() : "") + "]";
    }
}
