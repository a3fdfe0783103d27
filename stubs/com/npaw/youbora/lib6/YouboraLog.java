// Stand-in for the Youbora lib6 logger (library not served): writes to the Android log at or
// above the chosen level.
package com.npaw.youbora.lib6;

import android.util.Log;

public class YouboraLog {

    private static final String TAG = "Youbora";
    private static Level debugLevel = Level.ERROR;

    public enum Level { SILENT, ERROR, WARNING, NOTICE, DEBUG, VERBOSE }

    public static void setDebugLevel(Level level) {
        debugLevel = level;
    }

    public static void error(String message) {
        if (debugLevel.compareTo(Level.ERROR) >= 0) {
            Log.e(TAG, message);
        }
    }

    public static void error(Exception exception) {
        if (debugLevel.compareTo(Level.ERROR) >= 0) {
            Log.e(TAG, String.valueOf(exception.getMessage()), exception);
        }
    }

    public static void warn(String message) {
        if (debugLevel.compareTo(Level.WARNING) >= 0) {
            Log.w(TAG, message);
        }
    }
}
