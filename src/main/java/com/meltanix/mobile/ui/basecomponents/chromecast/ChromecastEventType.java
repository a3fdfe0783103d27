/*
 * Lists the kinds of Cast state changes that ChromecastEvent carries.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

public enum ChromecastEventType {
    Selected, Connected, OnSessionended, OnSessionEnding, AdStarted, AdFinished, AdBreaksLoaded, StreamLoaded, Buffering, Playing, ContentStarted, ContentFinished, Error, Play, Pause
}
