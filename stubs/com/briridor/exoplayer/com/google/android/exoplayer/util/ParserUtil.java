// Stand-in for the repackaged ExoPlayer 1.x library (not served): XML pull-parser helpers and
// attribute readers used by the DASH manifest parser.
package com.briridor.exoplayer.com.google.android.exoplayer.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ParserUtil {
  private static final Pattern XS_DURATION = Pattern.compile(
      "^(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d*)?)S)?)?$");

  private ParserUtil() {}

  public static boolean isStartTag(XmlPullParser xpp) throws XmlPullParserException {
    return xpp.getEventType() == XmlPullParser.START_TAG;
  }

  public static boolean isStartTag(XmlPullParser xpp, String name) throws XmlPullParserException {
    return isStartTag(xpp) && name.equals(xpp.getName());
  }

  public static boolean isEndTag(XmlPullParser xpp, String name) throws XmlPullParserException {
    return xpp.getEventType() == XmlPullParser.END_TAG && name.equals(xpp.getName());
  }

  public static boolean isTextTag(XmlPullParser xpp) throws XmlPullParserException {
    return xpp.getEventType() == XmlPullParser.TEXT;
  }

  public static String parseString(XmlPullParser xpp, String name) {
    return xpp.getAttributeValue(null, name);
  }

  public static String parseString(XmlPullParser xpp, String name, String defaultValue) {
    String value = xpp.getAttributeValue(null, name);
    return value == null ? defaultValue : value;
  }

  public static int parseInt(XmlPullParser xpp, String name) {
    return parseInt(xpp, name, -1);
  }

  public static int parseInt(XmlPullParser xpp, String name, int defaultValue) {
    String value = xpp.getAttributeValue(null, name);
    return value == null ? defaultValue : Integer.parseInt(value.trim());
  }

  public static long parseLong(XmlPullParser xpp, String name) {
    return parseLong(xpp, name, -1L);
  }

  public static long parseLong(XmlPullParser xpp, String name, long defaultValue) {
    String value = xpp.getAttributeValue(null, name);
    return value == null ? defaultValue : Long.parseLong(value.trim());
  }

  /** Reads an xs:duration attribute (e.g. "PT1M30.5S") as milliseconds. */
  public static long parseDuration(XmlPullParser xpp, String name, long defaultValue) {
    String value = xpp.getAttributeValue(null, name);
    if (value == null) {
      return defaultValue;
    }
    Matcher m = XS_DURATION.matcher(value.trim());
    if (!m.matches()) {
      // Not an xs:duration: a plain number of seconds.
      return (long) (Double.parseDouble(value) * 1000);
    }
    double seconds = 0;
    seconds += group(m, 2) * 365 * 24 * 3600;   // a year counted as 365 days
    seconds += group(m, 3) * 30 * 24 * 3600;    // a month counted as 30 days
    seconds += group(m, 4) * 24 * 3600;
    seconds += group(m, 5) * 3600;
    seconds += group(m, 6) * 60;
    seconds += group(m, 7);
    long ms = (long) (seconds * 1000);
    return m.group(1) != null ? -ms : ms;
  }

  private static double group(Matcher m, int i) {
    String g = m.group(i);
    return g == null || g.isEmpty() ? 0 : Double.parseDouble(g);
  }
}
