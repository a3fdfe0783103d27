// Stand-in for the consent SDK (renamed packages, not served): remembers on the device whether a
// CCPA consent change is waiting to be reported.
package app.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

public class CcpaEventManager {
    private static final String KEY = "OT_CCPA_EVENT_STATUS";
    private final SharedPreferences preferences;

    public CcpaEventManager(Context context) {
        preferences = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
    }

    public void createEventStatus() {
        if (!preferences.contains(KEY)) {
            preferences.edit().putBoolean(KEY, false).apply();
        }
    }

    public void setEventStatus(boolean pending) {
        preferences.edit().putBoolean(KEY, pending).apply();
    }
}
