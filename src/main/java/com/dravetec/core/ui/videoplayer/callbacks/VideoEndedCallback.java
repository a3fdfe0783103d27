/*
 * Invoked when a video ends; the flag marks a forced end.
 */
package com.dravetec.core.ui.videoplayer.callbacks;

public interface VideoEndedCallback {

    void onVideoEnded(boolean forceEnd);
}
