package com.briridor.virtuososdk.hlsm3u8.impl;

import java.net.URI;

/**
 * The value classes of a parsed playlist's elements.
 */
final class Elements {

    /**
     * Only a holder for the nested value classes.
     */
    private Elements() {
    }

    /**
     * The parts of an #EXT-X-KEY tag, held as given.
     */
    static final class EncryptionInfoImpl implements EncryptionInfo {
        private final URI uri;
        private final String method;
        private final String iv;

        EncryptionInfoImpl(URI uri, String method, String iv) {
            this.uri = uri;
            this.method = method;
            this.iv = iv;
        }

        @Override
        public URI getURI() {
            return uri;
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public String getIV() {
            return iv;
        }
    }

    /**
     * Attribute values stay strings, as given. The whole tag line is kept for getLineWithUriTag().
     */
    static final class MediaInfoImpl implements MediaInfo {
        private final String type, groupId, name, autoselect, defaultValue, language, uri, line;

        MediaInfoImpl(String type, String groupId, String name, String autoselect, String defaultValue,
                      String language, String uri, String line) {
            this.type = type;
            this.groupId = groupId;
            this.name = name;
            this.autoselect = autoselect;
            this.defaultValue = defaultValue;
            this.language = language;
            this.uri = uri;
            this.line = line;
        }

        @Override public String getType() { return type; }
        @Override public String getGroupID() { return groupId; }
        @Override public String getName() { return name; }
        @Override public String getAutoselect() { return autoselect; }
        @Override public String getDefault() { return defaultValue; }
        @Override public String getLanguage() { return language; }
        @Override public String getUri() { return uri; }

        @Override
        public String getLineWithUriTag() {
            // With no URI attribute, the line is returned unchanged.
            if (uri == null) {
                return line;
            }
            // Only the exact text URI="<uri>" is replaced, and every occurrence of it. For
            // example, TYPE=AUDIO,URI="a/b.m3u8" becomes TYPE=AUDIO,URI="URI_TAG". Any other
            // spelling of the attribute stays as written.
            return line.replace("URI=\"" + uri + "\"", "URI=\"URI_TAG\"");
        }
    }

    /**
     * The attributes of an #EXT-X-STREAM-INF tag, together with the tag line as given.
     */
    static final class PlaylistInfoImpl implements PlaylistInfo {
        private final int programId, bandwidth;
        private final String codecs, subtitles, audio, resolution, line;

        PlaylistInfoImpl(int programId, int bandwidth, String codecs, String subtitles, String audio,
                         String resolution, String line) {
            this.programId = programId;
            this.bandwidth = bandwidth;
            this.codecs = codecs;
            this.subtitles = subtitles;
            this.audio = audio;
            this.resolution = resolution;
            this.line = line;
        }

        @Override public int getProgramId() { return programId; }
        @Override public int getBandWitdh() { return bandwidth; }
        @Override public String getCodecs() { return codecs; }
        @Override public String getSubtitles() { return subtitles; }
        @Override public String getAudio() { return audio; }
        @Override public String getResolution() { return resolution; }
        @Override public String getLine() { return line; }
    }
}
