// Stand-in for the consent SDK (renamed packages, not served): checks, and the refresh of the
// IAB US privacy string (read by ad SDKs from the default preferences) from the stored consent of
// the CCPA groups: opted out of sale ("1YY-") when one of them is not given, else "1YN-".
package app.sdk.core.common;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.sdk.core.ConsentStatusChecker;

import org.json.JSONArray;
import org.json.JSONException;

public class ConsentUtils {

    public static boolean isNullOrEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public void refresh(Context context) {
        String groupIds = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE)
                .getString("KEY_CCPA_CUSTOM_GROUP_IDS", null);
        if (groupIds == null) {
            return;
        }
        try {
            JSONArray groups = new JSONArray(groupIds);
            ConsentStatusChecker checker = new ConsentStatusChecker(context);
            boolean optedOut = false;
            for (int i = 0; i < groups.length(); i++) {
                optedOut |= checker.checkStatus(groups.getString(i)) == 0;
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("IABUSPrivacy_String", optedOut ? "1YY-" : "1YN-").apply();
        } catch (JSONException e) {
            com.lansano.otpublisherssdk.Logger.OTLogger.c("ConsentUtils", "bad CCPA group ids " + groupIds);
        }
    }
}
