/*
 * Callback pair signalling that captions were switched on or off.
 */
package com.dravetec.core.ui.videoplayer.callbacks;

public interface CaptionListener {

    void onCaptionsEnabled();
    void onCaptionsDisabled();
}
