/*
 * Invoked when the watch-from-beginning option is selected.
 */
package com.dravetec.core.ui.videoplayer.callbacks;

public interface WatchFromBeginningListener {

    void onWatchFromBeginningSelected();
}
