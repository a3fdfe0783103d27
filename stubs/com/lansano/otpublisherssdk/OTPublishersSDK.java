// Stand-in for the consent SDK (renamed packages, not served). It keeps consent on the device and
// reaches no server: CCPA groups and the consent page script are stored in the SDK's preferences
// (through the tree's app.onetrust.utils.ConsentUtils); the consent data download finds no file
// list, which only the server gives, so it ends at once with "no data" (the tree's
// FileDownloadWorker is not started); the preference center is PreferenceCenterActivity, which
// stores the user's choice through the tree's OptanonCookieStore.
package com.lansano.otpublisherssdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.onetrust.utils.ConsentUtils;
import app.sdk.core.ConsentStatusChecker;

import org.json.JSONArray;

import java.util.Arrays;

public class OTPublishersSDK {

    private static final String PREFERENCES = "com.lansano.otpublisherssdk.Internal.preference";
    private static final String CCPA_GROUP_IDS = "KEY_CCPA_CUSTOM_GROUP_IDS";

    private final Context context;

    public interface OneTrustDataDownloadListener {
        void onDownloadComplete(DownloadCompleteStatus downloadCompleteStatus);
    }

    public OTPublishersSDK(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void initializeCCPA(String[] groupIds, String scope, boolean showBanner, boolean logConsent) {
        preferences().edit().putString(CCPA_GROUP_IDS, new JSONArray(Arrays.asList(groupIds)).toString()).apply();
    }

    /** A new script or app id clears what was kept for the old one; the CCPA groups stay. */
    public void initializeOneTrustPublishersSDK(String scriptUrl, String applicationId) {
        String groupIds = preferences().getString(CCPA_GROUP_IDS, null);
        ConsentUtils.resetIfJsChanged(context, scriptUrl, applicationId);
        preferences().edit().putString(CCPA_GROUP_IDS, groupIds).apply();
    }

    public void downloadOneTrustData(OneTrustDataDownloadListener listener) {
        OneTrustDataDownloadListenerSetter.getInstance().addListener(listener);
        preferences().edit().putInt("OT_DOWNLOAD_ONE_TRUST_DATA_METHOD_CALLED", 1).apply();
        ConsentUtils.downloadAndSyncFiles(context);
        OneTrustDataDownloadListenerSetter.getInstance().sendCallback(
                new DownloadCompleteStatus(-1, "Download Status: no consent data, no server is reached"));
    }

    public void unRegisterOneTrustDataDownloadListener(OneTrustDataDownloadListener listener) {
        OneTrustDataDownloadListenerSetter.getInstance().removeListener(listener);
    }

    public Intent loadPreferenceCenter(boolean showPreferenceCenter) {
        return new ConsentUtils().createPublisherIntent(context, false);
    }

    /** The consent page for the given script and app id: this build's preference center. */
    public Intent a(String scriptUrl, String applicationId, boolean isAgeGateDisplayed, int mode) {
        return new Intent(context, PreferenceCenterActivity.class);
    }

    /** 1 given, 0 not given, -1 not collected. */
    public int getConsentStatusForGroupId(String groupId) {
        return new ConsentStatusChecker(context).checkStatus(groupId);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
