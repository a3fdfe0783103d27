package com.dravetec.core.ui.videoplayer.callbacks;

import com.google.android.exoplayer2.source.BehindLiveWindowException;

/**
 * Listener that is notified about video state. Default implementation of each callback is empty so they are optional.
 */

public interface VideoEventsListener {

    default void onStateReady() {
    }

    default void onStatePlaying() {
    }

    default void onStatePaused() {
    }

    default void onStateBuffering() {
    }

    default void onVideoEnded() {
    }

    default void onVideoError(String error) {
    }

    /**
     * Receives the player's own exception rather than a message.
     */
    default void onBehindLiveWindow(BehindLiveWindowException error) {
    }

    /**
     * positionMs is the playback position in milliseconds.
     */
    default void onPositionChanged(long positionMs) {
    }
}
