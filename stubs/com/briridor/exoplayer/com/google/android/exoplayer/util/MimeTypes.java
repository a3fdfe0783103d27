// Stand-in for the repackaged ExoPlayer 1.x library (not served): MIME type rules.
package com.briridor.exoplayer.com.google.android.exoplayer.util;

public final class MimeTypes {
  private MimeTypes() {}

  /** Whether the type is a text (subtitle) type: top-level "text", or TTML carried as application. */
  public static boolean isText(String mimeType) {
    if (mimeType == null) {
      return false;
    }
    int slash = mimeType.indexOf('/');
    String topLevel = slash < 0 ? mimeType : mimeType.substring(0, slash);
    return "text".equals(topLevel) || "application/ttml+xml".equals(mimeType);
  }
}
