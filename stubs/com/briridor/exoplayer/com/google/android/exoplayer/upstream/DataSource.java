// Stand-in for the repackaged ExoPlayer 1.x library (not served): a source of bytes opened by a DataSpec.
package com.briridor.exoplayer.com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {
  /** Opens the source; returns the number of bytes that can be read, or -1 when unknown. */
  long open(DataSpec dataSpec) throws IOException;

  int read(byte[] buffer, int offset, int readLength) throws IOException;

  void close() throws IOException;
}
