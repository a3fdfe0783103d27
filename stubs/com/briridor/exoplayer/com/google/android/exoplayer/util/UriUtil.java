// Stand-in for the repackaged ExoPlayer 1.x library (not served): resolves a reference against a base URI.
package com.briridor.exoplayer.com.google.android.exoplayer.util;

import java.net.MalformedURLException;
import java.net.URL;

public final class UriUtil {
  private UriUtil() {}

  public static String resolve(String baseUri, String referenceUri) {
    if (baseUri == null || baseUri.isEmpty()) {
      return referenceUri == null ? "" : referenceUri;
    }
    if (referenceUri == null || referenceUri.isEmpty()) {
      return baseUri;
    }
    try {
      return new URL(new URL(baseUri), referenceUri).toString();
    } catch (MalformedURLException e) {
      // A base that is no URL (e.g. a local path): join by the last '/'.
      if (referenceUri.contains("://")) {
        return referenceUri;
      }
      return baseUri.substring(0, baseUri.lastIndexOf('/') + 1) + referenceUri;
    }
  }
}
