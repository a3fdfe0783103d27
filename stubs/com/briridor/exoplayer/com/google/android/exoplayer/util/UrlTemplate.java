// Stand-in for the repackaged ExoPlayer 1.x library (not served): a DASH SegmentTemplate URL template
// with the identifiers $RepresentationID$, $Number$, $Bandwidth$ and $Time$ (optionally with a
// printf width tag such as $Number%05d$) and $$ for a literal dollar sign.
package com.briridor.exoplayer.com.google.android.exoplayer.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class UrlTemplate {
  private static final int REPRESENTATION = 1;
  private static final int NUMBER = 2;
  private static final int BANDWIDTH = 3;
  private static final int TIME = 4;

  private final List<String> literals = new ArrayList<>();   // one more than identifiers
  private final List<Integer> identifiers = new ArrayList<>();
  private final List<String> formats = new ArrayList<>();

  private UrlTemplate() {}

  public static UrlTemplate compile(String template) {
    UrlTemplate t = new UrlTemplate();
    StringBuilder literal = new StringBuilder();
    int i = 0;
    while (i < template.length()) {
      int dollar = template.indexOf('$', i);
      if (dollar < 0) {
        literal.append(template, i, template.length());
        break;
      }
      literal.append(template, i, dollar);
      if (template.startsWith("$$", dollar)) {
        literal.append('$');
        i = dollar + 2;
        continue;
      }
      int end = template.indexOf('$', dollar + 1);
      if (end < 0) {
        throw new IllegalArgumentException("Unterminated identifier in " + template);
      }
      String name = template.substring(dollar + 1, end);
      String format = "%d";
      int percent = name.indexOf('%');
      if (percent >= 0) {
        format = name.substring(percent);
        if (!format.endsWith("d")) {
          format += "d";
        }
        name = name.substring(0, percent);
      }
      int type;
      switch (name) {
        case "RepresentationID": type = REPRESENTATION; break;
        case "Number": type = NUMBER; break;
        case "Bandwidth": type = BANDWIDTH; break;
        case "Time": type = TIME; break;
        default: throw new IllegalArgumentException("Invalid template identifier: " + name);
      }
      t.literals.add(literal.toString());
      literal.setLength(0);
      t.identifiers.add(type);
      t.formats.add(format);
      i = end + 1;
    }
    t.literals.add(literal.toString());
    return t;
  }

  public String buildUri(String representationId, int segmentNumber, int bandwidth, long time) {
    StringBuilder out = new StringBuilder();
    for (int k = 0; k < identifiers.size(); k++) {
      out.append(literals.get(k));
      String format = formats.get(k);
      switch (identifiers.get(k)) {
        case REPRESENTATION: out.append(representationId); break;
        case NUMBER: out.append(String.format(Locale.US, format, segmentNumber)); break;
        case BANDWIDTH: out.append(String.format(Locale.US, format, bandwidth)); break;
        default: out.append(String.format(Locale.US, format, time)); break;
      }
    }
    out.append(literals.get(literals.size() - 1));
    return out.toString();
  }
}
