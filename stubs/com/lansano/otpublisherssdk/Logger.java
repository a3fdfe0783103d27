// Stand-in for the consent SDK (renamed packages, not served): its log, written to the Android log.
package com.lansano.otpublisherssdk;

import android.util.Log;

public class Logger {
    public static class OTLogger {
        /** Detail. */
        public static void a(String tag, String message) {
            Log.d(tag, message);
        }

        /** Failure. */
        public static void c(String tag, String message) {
            Log.e(tag, message);
        }

        /** Progress. */
        public static void e(String tag, String message) {
            Log.i(tag, message);
        }
    }
}
