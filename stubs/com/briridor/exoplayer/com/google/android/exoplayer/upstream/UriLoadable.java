// Stand-in for the repackaged ExoPlayer 1.x library (not served): only its Parser contract is used.
package com.briridor.exoplayer.com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable {
  private UriLoadable() {}

  /** Parses an object from a response body. */
  public interface Parser<T> {
    T parse(String connectionUrl, InputStream inputStream) throws IOException;
  }
}
