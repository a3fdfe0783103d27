// Stand-in for the repackaged ExoPlayer 1.x library (not served): the input an Extractor reads.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import java.io.IOException;

public interface ExtractorInput {
  /** Reads up to length bytes; -1 at the end of the input. */
  int read(byte[] target, int offset, int length) throws IOException, InterruptedException;

  /** Reads ahead without moving the read position; false at the end of the input. */
  boolean peekFully(byte[] target, int offset, int length) throws IOException, InterruptedException;

  void resetPeekPosition();

  long getPosition();

  long getLength();
}
