// Stand-in for the repackaged ExoPlayer 1.x library (not served): what a DataSource is to read.
package com.briridor.exoplayer.com.google.android.exoplayer.upstream;

import android.net.Uri;

public final class DataSpec {
  /** Allows the server to gzip the response (its length then differs from Content-Length). */
  public static final int FLAG_ALLOW_GZIP = 1;

  public final Uri uri;
  public final byte[] postBody;
  public final long position;
  public final long length;
  public final String key;
  public final int flags;

  public DataSpec(Uri uri, long position, long length, String key) {
    this(uri, null, position, length, key, 0);
  }

  public DataSpec(Uri uri, byte[] postBody, long position, long length, String key, int flags) {
    this.uri = uri;
    this.postBody = postBody;
    this.position = position;
    this.length = length;
    this.key = key;
    this.flags = flags;
  }
}
