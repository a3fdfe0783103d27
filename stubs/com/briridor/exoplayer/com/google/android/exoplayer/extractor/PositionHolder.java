// Stand-in for the repackaged ExoPlayer 1.x library (not served): a position an Extractor asks to seek to.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

public final class PositionHolder {
  public long position;
}
