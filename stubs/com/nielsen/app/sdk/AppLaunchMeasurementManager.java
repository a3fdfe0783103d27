// Stand-in for the Nielsen App SDK (not served): records whether the app is in the foreground.
package com.nielsen.app.sdk;

import android.content.Context;

public class AppLaunchMeasurementManager {

    static boolean inForeground;

    public static void appInForeground(Context context) {
        inForeground = true;
    }

    public static void appInBackground(Context context) {
        inForeground = false;
    }
}
