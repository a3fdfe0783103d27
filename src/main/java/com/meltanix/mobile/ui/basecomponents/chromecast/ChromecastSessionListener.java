/*
 * Callback for Cast session start, ending, failure and end.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

public interface ChromecastSessionListener {
    void onSessionStarted();

    void onSessionEnding();

    void onSessionFailed();

    void onSessionEnded();
}
