package com.briridor.virtuososdk.hlsm3u8.impl;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The patterns of the playlist tags the parser reads by value.
 */
final class M3uConstants {

    private M3uConstants() {
    }

    static final class Patterns {
        private Patterns() {
        }

        /** Group 1 the duration in seconds, group 2 the title. */
        static final Pattern EXTINF = Pattern.compile("^#EXTINF:\\s*(-?[0-9]+(?:\\.[0-9]*)?)\\s*(?:,(.*))?$");

        /** Group 1 the method, group 3 the key URI, group 4 the IV. */
        static final Pattern KEY = Pattern.compile(
                "^#EXT-X-KEY:METHOD=([^,\\s]+)(,URI=\"([^\"]*)\")?(?:.*?,IV=(0[xX][0-9A-Fa-f]+))?.*$");

        /**
         * Whole seconds only; a fraction does not match.
         */
        static final Pattern TARGET_DURATION = Pattern.compile("^#EXT-X-TARGETDURATION:\\s*([0-9]+)\\s*$");

        static final Pattern MEDIA_SEQUENCE = Pattern.compile("^#EXT-X-MEDIA-SEQUENCE:\\s*([0-9]+)\\s*$");

        /**
         * Unlike the other numeric patterns, this one allows a fraction.
         */
        static final Pattern MEDIA_TIME = Pattern.compile("^#EXT-X-MEDIA-TIME:\\s*([0-9]+(?:\\.[0-9]*)?)\\s*$");

        /**
         * Group 7 is the fraction of a second. Group 8 is the zone: Z, +01:00, +0100 or +01.
         * Either may be absent.
         */
        private static final Pattern PROGRAM_DATE_TIME = Pattern.compile(
                "^#EXT-X-PROGRAM-DATE-TIME:(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}(?::?\\d{2})?)?$");

        /** The ISO 8601 date of an #EXT-X-PROGRAM-DATE-TIME line, in ms since the epoch. */
        static long parseDateTime(String line, int lineNumber) throws ParseException {
            // Trimmed first, so trailing spaces or a carriage return still match.
            Matcher m = PROGRAM_DATE_TIME.matcher(line.trim());
            if (!m.matches()) {
                throw new ParseException(line, lineNumber, "#EXT-X-PROGRAM-DATE-TIME must specify an ISO 8601 date");
            }
            String zone = m.group(8);
            // A missing zone or Z means GMT. "+01:00" becomes "GMT+01:00", a custom ID that
            // TimeZone accepts.
            TimeZone tz = TimeZone.getTimeZone("GMT" + (zone == null || "Z".equals(zone) ? "" : zone));
            Calendar c = Calendar.getInstance(tz);
            // Clears every field, the current time's milliseconds included, so only the parsed
            // fields count.
            c.clear();
            // Calendar months are 0-based. Calendar is lenient, so month 13 rolls into the next
            // year rather than failing.
            c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
            long millis = 0;
            if (m.group(7) != null) {
                // A fraction of any length becomes milliseconds: ".5" gives 500, and ".1234" gives
                // 123.
                millis = Math.round(Double.parseDouble("0." + m.group(7)) * 1000);
            }
            return c.getTimeInMillis() + millis;
        }
    }
}
