/*
 * Handles referrer broadcasts by first handing each one to Google Analytics campaign tracking. It
 * then stores the "referrer" extra, when present, in a static field for other code to read.
 */
package com.dravetec.core.analytics.impl.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravetec.core.utils.Logger;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * Receives referrer broadcasts and keeps the referrer url.
 */
public class ReferralReceiver extends BroadcastReceiver {
    private static final String TAG = ReferralReceiver.class.getSimpleName();
    /**
     * Being static, it holds only the latest referrer for the process, and stays null until a
     * broadcast with a referrer arrives.
     */
    public static String sReferralUrl;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forward the broadcast to Google Analytics campaign tracking
        new CampaignTrackingReceiver().onReceive(context, intent);

        if (intent.getExtras() != null && intent.getExtras().containsKey("referrer")) {
            String referrerString = intent.getStringExtra("referrer");
            sReferralUrl = referrerString;
            Logger.d(TAG, "referrer url - " + referrerString);
        }
    }
}
