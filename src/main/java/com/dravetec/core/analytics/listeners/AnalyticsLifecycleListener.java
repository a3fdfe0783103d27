/*
 * Optional callbacks for an activity moving to the foreground or the background; both do nothing
 * by default.
 */
package com.dravetec.core.analytics.listeners;

import android.app.Activity;

public interface AnalyticsLifecycleListener {
    default void onEnterForeground(Activity activity) {}

    default void onEnterBackground(Activity activity) {}
}
