package com.briridor.exoplayer.com.google.android.exoplayer;

/**
 * Provides time estimates from renderer instances.
 */
public interface MediaClock {

  /**
   * Returns an estimate of the current playback position.
   *
   * @return An estimate of the current playback position in microseconds.
   */
  long getPositionUs();

}
