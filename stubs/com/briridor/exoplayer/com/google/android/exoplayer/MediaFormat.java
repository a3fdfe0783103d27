// Stand-in for the repackaged ExoPlayer 1.x library (not served): a track's format, held by MediaFormatHolder.
package com.briridor.exoplayer.com.google.android.exoplayer;

public final class MediaFormat {
  public final String mimeType;

  public MediaFormat(String mimeType) {
    this.mimeType = mimeType;
  }
}
