/*
 * Bridges Cast SessionManagerListener callbacks to an optional ChromecastSessionListener and to
 * ChromecastEvent bus posts. Starting and resuming post Selected. Started and resumed both call
 * onSessionStarted and post Connected. A failed start or resume calls onSessionFailed and posts
 * Error. Ending and ended only notify the listener, and suspension only logs. The listener is
 * checked for null on each call.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

import com.dravetec.core.utils.Logger;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class ChromecastSessionManagerListener implements SessionManagerListener<CastSession> {

    private static final String TAG = ChromecastSessionManagerListener.class.getSimpleName();
    /**
     * May be null, in which case only logging and bus events happen.
     */
    private ChromecastSessionListener sessionListener;

    ChromecastSessionManagerListener(ChromecastSessionListener sessionListener) {
        this.sessionListener = sessionListener;
    }

    @Override
    public void onSessionStarting(CastSession castSession) {
        Logger.i(TAG, "onSessionStarting");
        // Selected is posted before any connection exists, while the session is still starting.
        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Selected));
    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId) {

        Logger.i(TAG, "onSessionStarted: sessionId: " + sessionId);
        if (sessionListener != null)
            sessionListener.onSessionStarted();
        // The listener is notified before the bus event is posted.
        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Connected));
    }

    @Override
    public void onSessionStartFailed(CastSession castSession, int i) {
        if (sessionListener != null)
            sessionListener.onSessionFailed();
        // The integer status code is turned into a readable name for the log.
        Logger.i(TAG, "onSessionStartFailed: " + CastStatusCodes.getStatusCodeString(i));
        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Error));
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
        Logger.i(TAG, "onSessionEnding");
        if (sessionListener != null)
            sessionListener.onSessionEnding();

    }

    @Override
    public void onSessionEnded(CastSession castSession, int i) {
        Logger.i(TAG, "onSessionEnded: " + CastStatusCodes.getStatusCodeString(i));
        // No bus event is posted when a session ends; only the listener hears about it.
        if (sessionListener != null)
            sessionListener.onSessionEnded();
    }

    @Override
    public void onSessionResuming(CastSession castSession, String sessionId) {
        Logger.i(TAG, "onSessionResuming: Session ID: " + sessionId);
        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Selected));
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
        if (sessionListener != null)
            sessionListener.onSessionStarted();
        Logger.i(TAG, "onSessionResumed: was Resumed: " + wasSuspended);
        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Connected));
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int i) {
        if (sessionListener != null)
            sessionListener.onSessionFailed();
        ChromecastEvent.sendEvent(new ChromecastEvent(ChromecastEventType.Error));
        Logger.i(TAG, "onSessionResumeFailed: " + CastStatusCodes.getStatusCodeString(i));
    }

    @Override
    public void onSessionSuspended(CastSession castSession, int i) {
        // Suspension is only logged and reaches neither the listener nor the bus.
        Logger.i(TAG, "onSessionSuspended: " + CastStatusCodes.getStatusCodeString(i));
    }

}
