// Stand-in for the repackaged ExoPlayer 1.x library (not served): the general helpers the SDK calls,
// including the plain HTTP POST its licence manager uses.
package com.briridor.exoplayer.com.google.android.exoplayer.util;

import android.os.Build;

import com.briridor.exoplayer.com.google.android.exoplayer.ExoPlayerLibraryInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class Util {
  public static final int SDK_INT = Build.VERSION.SDK_INT;

  private Util() {}

  public static boolean areEqual(Object o1, Object o2) {
    return o1 == null ? o2 == null : o1.equals(o2);
  }

  public static long ceilDivide(long numerator, long denominator) {
    return (numerator + denominator - 1) / denominator;
  }

  public static String getUserAgent() {
    return "ExoPlayerLib/" + ExoPlayerLibraryInfo.VERSION + " (Linux;Android " + Build.VERSION.RELEASE + ")";
  }

  /** POSTs data to url with the given request headers and returns the whole response body. */
  public static byte[] executePost(String url, byte[] data, Map<String, String> requestProperties)
      throws IOException {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(data != null);
      connection.setDoInput(true);
      if (requestProperties != null) {
        for (Map.Entry<String, String> e : requestProperties.entrySet()) {
          connection.setRequestProperty(e.getKey(), e.getValue());
        }
      }
      if (data != null) {
        try (OutputStream out = connection.getOutputStream()) {
          out.write(data);
        }
      }
      int code = connection.getResponseCode();
      if (code < 200 || code > 299) {
        throw new IOException("POST " + url + " answered " + code);
      }
      try (InputStream in = connection.getInputStream()) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
          body.write(buffer, 0, n);
        }
        return body.toByteArray();
      }
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Closing a connection's stream before its end makes old platforms (API 19 and 20) read the rest;
   * those are below this SDK's floor, so there is nothing to terminate here.
   */
  public static void maybeTerminateInputStream(HttpURLConnection connection, long bytesRemaining) {
  }
}
