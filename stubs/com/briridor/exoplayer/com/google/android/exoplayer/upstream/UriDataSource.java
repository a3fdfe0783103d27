// Stand-in for the repackaged ExoPlayer 1.x library (not served): a DataSource read from a URI.
package com.briridor.exoplayer.com.google.android.exoplayer.upstream;

public interface UriDataSource extends DataSource {
  /** The URI being read, or null when not open. */
  String getUri();
}
