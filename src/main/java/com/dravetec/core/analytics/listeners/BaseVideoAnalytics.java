/*
 * Base for video listeners that adds one flag recording whether a playback session has finished.
 * The flag starts as true, so a new listener reports no session in progress until
 * setSessionFinished(false) is called.
 */
package com.dravetec.core.analytics.listeners;

/**
 * Base class for VideoAnalyticsListener implementations
 */
public abstract class BaseVideoAnalytics implements VideoAnalyticsListener {

    private boolean sessionFinished = true;

    protected BaseVideoAnalytics() {}

    public boolean hasSessionFinished() {
        return sessionFinished;
    }

    public void setSessionFinished(boolean sessionFinished) {
        this.sessionFinished = sessionFinished;
    }

}
