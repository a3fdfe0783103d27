package com.briridor.exoplayer.com.google.android.exoplayer;

import com.briridor.virtuososdk.client.drm.IDrmInitData;

/**
 * Holds a {@link MediaFormat}.
 */
public final class MediaFormatHolder {

  /**
   * The held {@link MediaFormat}.
   */
  public MediaFormat format;

  /**
   * The {@link IDrmInitData} for {@link #format}.
   */
  public IDrmInitData drmInitData;

}
