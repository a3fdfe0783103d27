/*
 * Notified when live playback has fallen behind the available live window.
 */
package com.dravetec.core.ui.videoplayer.callbacks;

public interface LivePlayerErrorListener {

    void onBehindLiveWindow();
}
