// Stand-in for the repackaged ExoPlayer 1.x library (not served): argument checks.
package com.briridor.exoplayer.com.google.android.exoplayer.util;

import android.text.TextUtils;

public final class Assertions {
  private Assertions() {}

  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  public static String checkNotEmpty(String string) {
    if (TextUtils.isEmpty(string)) {
      throw new IllegalArgumentException();
    }
    return string;
  }
}
