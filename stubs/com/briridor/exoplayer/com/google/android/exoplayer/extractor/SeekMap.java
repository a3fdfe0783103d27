// Stand-in for the repackaged ExoPlayer 1.x library (not served): maps times to byte positions.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

public interface SeekMap {
  boolean isSeekable();
}
