// Stand-in for the consent SDK (renamed packages, not served): the SDK's own preferences file.
package app.sdk.core.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentPreferencesWrapper {
    public final SharedPreferences preferences;

    public ConsentPreferencesWrapper(Context context) {
        preferences = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
    }
}
