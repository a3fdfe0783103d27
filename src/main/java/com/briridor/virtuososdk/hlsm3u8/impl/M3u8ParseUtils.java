package com.briridor.virtuososdk.hlsm3u8.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the attribute lists of #EXT-X-MEDIA and #EXT-X-STREAM-INF lines.
 */
public final class M3u8ParseUtils {

    private M3u8ParseUtils() {
    }

    /** The attributes of an #EXT-X-MEDIA line, by lower-case name, unquoted. */
    public static Map<String, String> parseMediaInfLine(String line) {
        Map<String, String> attrs = parseAttributes(line, "#EXT-X-MEDIA:");
        // Unlike parseStreamInfLine, this never returns null. A line that is not #EXT-X-MEDIA
        // gives an empty map.
        return attrs == null ? new HashMap<String, String>() : attrs;
    }

    /** The attributes of an #EXT-X-STREAM-INF line, by lower-case name, unquoted; null if it is no such line. */
    public static Map<String, String> parseStreamInfLine(String line) {
        return parseAttributes(line, "#EXT-X-STREAM-INF:");
    }

    /**
     * Splits "NAME=value,NAME="quoted, value",..." after the tag. Commas inside quotes stay in the
     * value.
     */
    static Map<String, String> parseAttributes(String line, String tag) {
        if (line == null || !line.startsWith(tag)) {
            return null;
        }
        Map<String, String> attrs = new HashMap<>();
        String list = line.substring(tag.length());
        int i = 0;
        while (i < list.length()) {
            int eq = list.indexOf('=', i);
            // Once no '=' remains, any trailing text is dropped.
            if (eq < 0) {
                break;
            }
            // Locale.US keeps lower-casing from depending on the device locale. For example,
            // "GROUP-ID" always becomes "group-id".
            String name = list.substring(i, eq).trim().toLowerCase(java.util.Locale.US);
            int j = eq + 1;
            String value;
            if (j < list.length() && list.charAt(j) == '"') {
                int close = list.indexOf('"', j + 1);
                // An unclosed quote takes the rest of the line as the value.
                if (close < 0) {
                    close = list.length();
                }
                value = list.substring(j + 1, close);
                j = close + 1;
                // Text between the closing quote and the next comma is skipped. Quoted values are
                // never trimmed.
                int comma = list.indexOf(',', j);
                j = comma < 0 ? list.length() : comma + 1;
            } else {
                int comma = list.indexOf(',', j);
                int end = comma < 0 ? list.length() : comma;
                // Unquoted values are trimmed. For example,
                // BANDWIDTH=1280000,CODECS="avc1.4d401f,mp4a.40.2" gives "1280000" and
                // "avc1.4d401f,mp4a.40.2".
                value = list.substring(j, end).trim();
                j = comma < 0 ? list.length() : comma + 1;
            }
            // When a name repeats, the later value wins.
            attrs.put(name, value);
            i = j;
        }
        return attrs;
    }
}
