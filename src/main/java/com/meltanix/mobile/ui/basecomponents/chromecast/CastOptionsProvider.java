/*
 * Supplies the Cast framework with its options: a receiver application id plus media options that
 * use default notification settings. getReceiverApplicationId reads the chromecast key from the
 * app config, checking each level for null and falling back to an empty string. testReceiverId
 * replaces that key when the environment switcher and web-dev test mode are both on.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast;

import android.content.Context;
import android.text.TextUtils;

import com.dravetec.core.AppClass;
import com.meltanix.mobile.ui.screens.switcher.EnvironmentSwitcherFragment;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    /**
     * Returned instead of the configured key in web-dev test mode.
     */
    private String testReceiverId = "CAST_RECEIVER_APP_ID";

    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions = new NotificationOptions.Builder().build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(getReceiverApplicationId())
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    private String getReceiverApplicationId() {
        String receiverKey = "";
        // Each level is checked so that a missing config, app or key set yields an empty string
        // instead of throwing.
        if (AppClass.getConfig() != null
                && AppClass.getConfig().getApp() != null
                && AppClass.getConfig().getApp().getAppKeys() != null
                && !TextUtils.isEmpty(AppClass.getConfig().getApp().getAppKeys().getChromecast())) {
            receiverKey = AppClass.getConfig().getApp().getAppKeys().getChromecast();
        }
        // Test mode wins even over a configured key. For example, with the switcher enabled and
        // WEB_DEV_TEST_MODE true, testReceiverId is returned whatever getChromecast holds.
        return (AppClass.isEnvSwitcherEnabled() && EnvironmentSwitcherFragment.WEB_DEV_TEST_MODE) ? testReceiverId : receiverKey;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No additional session providers are supplied.
        return null;
    }
}
