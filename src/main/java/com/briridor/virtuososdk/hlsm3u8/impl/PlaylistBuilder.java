package com.briridor.virtuososdk.hlsm3u8.impl;

import java.net.URI;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects the tags of one playlist element until its URI line (or rendition) ends it.
 */
final class PlaylistBuilder {
    private URI uri;
    private float duration;
    private String title;
    private EncryptionInfo encryption;
    private PlaylistInfo playlistInfo;
    private MediaInfo mediaInfo;
    private long programDate;
    private List<Map.Entry<String, String>> tags;

    PlaylistBuilder() {
        // A fresh builder starts with the same defaults that reset() sets.
        reset();
    }

    PlaylistBuilder reset() {
        uri = null;
        // -1 means no #EXTINF, matching Element.getDuration(). programDate uses -1 the same way.
        duration = -1;
        title = null;
        encryption = null;
        playlistInfo = null;
        mediaInfo = null;
        programDate = -1;
        // A new list rather than clear(). Each built Chunk keeps a view of the old list, so
        // clearing it would empty tags already handed out.
        tags = new ArrayList<>();
        return this;
    }

    PlaylistBuilder setUri(URI uri) {
        this.uri = uri;
        return this;
    }

    PlaylistBuilder setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    PlaylistBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    PlaylistBuilder setEncryption(EncryptionInfo encryption) {
        this.encryption = encryption;
        return this;
    }

    PlaylistBuilder setProgramDateTime(long programDate) {
        this.programDate = programDate;
        return this;
    }

    PlaylistBuilder setStreamInfo(int programId, int bandwidth, String codecs, String subtitles, String audio,
                                  String resolution, String line) {
        // Nothing stops both stream info and media info from being set. The chunk would then
        // answer true to both isPlayList() and isMedia().
        playlistInfo = new Elements.PlaylistInfoImpl(programId, bandwidth, codecs, subtitles, audio, resolution, line);
        return this;
    }

    PlaylistBuilder setMediaInfo(String type, String groupId, String name, String autoselect, String defaultValue,
                                 String language, String uri, String line) {
        mediaInfo = new Elements.MediaInfoImpl(type, groupId, name, autoselect, defaultValue, language, uri, line);
        return this;
    }

    PlaylistBuilder addTag(String name, String value) {
        // An immutable entry. The value may be null for a tag without one.
        tags.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
        return this;
    }

    Chunk build() {
        // Does not reset anything. Until reset() runs, every field carries over, and the next
        // chunk would share this tag list.
        return new Chunk(uri, duration, title, encryption, playlistInfo, mediaInfo, programDate, tags);
    }
}
