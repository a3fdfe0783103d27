package com.briridor.virtuososdk.client.subscriptions;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.briridor.virtuososdk.subscriptions.PushTokenManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * Used to receive Firebase instance IDs and integrate Firebase Cloud Messaging into the
 * Virtuoso Connect &amp; Control SDK.
 */
public class FcmInstanceIdService extends FirebaseMessagingService {

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        // Called both when the token is first generated and on every later rotation, so both cases
        // take the same store-and-register path.
        refreshToken(token);
    }

    private void refreshToken(String refreshedToken){
        CnCLogger.Log.d("Received device token: " + refreshedToken);

        // Store the token and register it on the backplane.
        PushTokenManager pushMgr = PushTokenManager.getInstance();
        Context context = getApplicationContext();
        String authority = CommonUtil.getAuthority(context);
        // Storing comes first so that registerTokenWithServer, which takes no token argument,
        // sends the new value.
        pushMgr.storeRegistrationId(context, authority, refreshedToken);
        pushMgr.registerTokenWithServer(context, authority);
    }
}
