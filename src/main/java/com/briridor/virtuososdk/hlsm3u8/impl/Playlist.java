package com.briridor.virtuososdk.hlsm3u8.impl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed HLS playlist: a master playlist (variants and renditions) or a media playlist
 * (segments), with the raw text it came from.
 */
public final class Playlist {
    private final List<Chunk> chunks;
    private final boolean endlist;
    private final int targetDuration;
    private final int mediaSequence;
    private final String type;
    private final String version;
    private final float mediaTime;
    private final String raw;

    Playlist(List<Chunk> chunks, boolean endlist, int targetDuration, int mediaSequence, String type,
             String version, float mediaTime, String raw) {
        // The list is stored as given, not copied.
        this.chunks = chunks;
        this.endlist = endlist;
        this.targetDuration = targetDuration;
        this.mediaSequence = mediaSequence;
        this.type = type;
        this.version = version;
        this.mediaTime = mediaTime;
        this.raw = raw;
    }

    /** Parses an M3U8 playlist (UTF-8). */
    public static Playlist parse(InputStream in) throws ParseException {
        // Always read as M3U8 and decoded as UTF-8, so the #EXTM3U header is required.
        return PlaylistParser.ofType(PlaylistType.M3U8).parse(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public static Playlist parse(PlaylistType type, Readable reader) throws ParseException {
        return PlaylistParser.ofType(type).parse(reader);
    }

    public List<Element> getElements() {
        // A new list each call, so changing it leaves the playlist alone. The elements themselves
        // are shared.
        return new ArrayList<Element>(chunks);
    }

    /** Whether it is a master playlist (it lists variants or renditions). */
    public boolean isMaster() {
        // One variant or rendition is enough to make it master. An empty playlist is not master.
        for (Chunk c : chunks) {
            if (c.isPlayList() || c.isMedia()) {
                return true;
            }
        }
        return false;
    }

    public boolean isEndSet() {
        return endlist;
    }

    public int getTargetDuration() {
        return targetDuration;
    }

    public int getMediaSequenceNumber() {
        return mediaSequence;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public float getMediaTime() {
        return mediaTime;
    }

    /**
     * The text exactly as parsed, for storing or re-serving it.
     */
    public String getRawManifest() {
        return raw;
    }
}
