// Stand-in for the repackaged ExoPlayer 1.x library (not served): the error a player component throws.
package com.briridor.exoplayer.com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
  public ExoPlaybackException(String message) {
    super(message);
  }
}
