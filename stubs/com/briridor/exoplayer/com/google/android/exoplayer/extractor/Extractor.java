// Stand-in for the repackaged ExoPlayer 1.x library (not served): reads a container format.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import java.io.IOException;

public interface Extractor {
  int RESULT_CONTINUE = 0;
  int RESULT_SEEK = 1;
  int RESULT_END_OF_INPUT = -1;

  void init(ExtractorOutput output);

  /** Whether the input looks like this extractor's format; reads only by peeking. */
  boolean sniff(ExtractorInput input) throws IOException, InterruptedException;

  int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException;
}
