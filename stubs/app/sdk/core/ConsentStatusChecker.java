// Stand-in for the consent SDK (renamed packages, not served): the consent status of a group, read
// from the consent groups stored on the device ("GROUP:status" pairs joined by ","): 1 given,
// 0 not given, -1 not collected.
package app.sdk.core;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lansano.otpublisherssdk.Logger.OTLogger;

public class ConsentStatusChecker {
    private final Context context;

    public ConsentStatusChecker(Context context) {
        this.context = context;
    }

    public int checkStatus(String groupId) {
        return statusIn(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("optanonCookieConsentGroups", null), groupId);
    }

    /** Logs each group whose status differs between the two group lists. */
    public void checkConsentChange(String oldGroups, String newGroups, boolean shouldSendGoogleEvent) {
        for (String pair : newGroups.split(",")) {
            String groupId = pair.split(":")[0];
            int status = statusIn(newGroups, groupId);
            if (status != statusIn(oldGroups, groupId)) {
                OTLogger.e("ConsentStatusChecker", "consent of " + groupId + " changed to " + status);
            }
        }
    }

    private static int statusIn(String groups, String groupId) {
        if (groups == null) {
            return -1;
        }
        for (String pair : groups.split(",")) {
            String[] parts = pair.trim().split(":");
            if (parts.length == 2 && parts[0].equalsIgnoreCase(groupId)) {
                try {
                    return Integer.parseInt(parts[1].trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }
}
