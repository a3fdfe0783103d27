package com.briridor.exoplayer.com.google.android.exoplayer;

/**
 * Information about the ExoPlayer library.
 */
public final class ExoPlayerLibraryInfo {

  /**
   * Holds only constants and is never instantiated.
   */
  private ExoPlayerLibraryInfo() {}

  /**
   * Version string for the ExoPlayer library.
   */
  public static final String VERSION = "1.5.6";

  /**
   * Version code for the ExoPlayer library.
   */
  public static final int VERSION_INT = 264710;

  /**
   * Whether the library was compiled with {@link com.briridor.exoplayer.com.google.android.exoplayer.util.Assertions} checks
   * enabled.
   */
  public static final boolean ASSERTIONS_ENABLED = true;

  /**
   * Whether the library was compiled with {@link com.briridor.exoplayer.com.google.android.exoplayer.util.TraceUtil} trace
   * enabled.
   */
  public static final boolean TRACE_ENABLED = true;

}
