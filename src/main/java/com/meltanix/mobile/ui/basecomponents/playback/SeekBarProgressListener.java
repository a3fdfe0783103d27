/*
 * Seek-bar callbacks: drag start, long progress with a user flag, and drag end.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

public interface SeekBarProgressListener {
    void onStartTrackingTouch();

    void onProgressChanged(long progress, boolean fromUser);

    void onStopTrackingTouch();
}
