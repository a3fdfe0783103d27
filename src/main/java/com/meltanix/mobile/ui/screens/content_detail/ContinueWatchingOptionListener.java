/*
 * Callback pair letting a caller choose between resuming and restarting playback.
 */
package com.meltanix.mobile.ui.screens.content_detail;

public interface ContinueWatchingOptionListener {

    void resumePlayback();

    void restartPlayback();
}
