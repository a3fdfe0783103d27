package com.briridor.exoplayer.com.google.android.exoplayer;

/**
 * Renders media read from a track.
 */
public abstract class TrackRenderer implements ExoPlayerComponent {

  /** Indicates that the end of the track has been reached. */
  public static final long END_OF_TRACK_US = -3L;

  /** Indicates a duration that should match the longest track. */
  public static final long MATCH_LONGEST_US = -2;

  /** Indicates an unknown time or duration. */
  public static final long UNKNOWN_TIME_US = -1;

  /**
   * Ignores every message by default; subclasses override to handle the ones they use.
   */
  @Override
  public void handleMessage(int messageType, Object message) throws ExoPlaybackException {}

}
