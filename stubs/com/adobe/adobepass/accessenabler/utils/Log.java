// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the SDK's debug log.
package com.adobe.adobepass.accessenabler.utils;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
