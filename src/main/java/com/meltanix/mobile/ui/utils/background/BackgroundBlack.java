package com.meltanix.mobile.ui.utils.background;

/**
 * Marks a screen with a plain black background, such as playback (see
 * ColorsAdapter.setScreenBackgroundColor).
 */
public interface BackgroundBlack {
}
