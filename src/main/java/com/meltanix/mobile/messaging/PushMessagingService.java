/*
 * Firebase messaging service that logs every incoming push and hands it to Leanplum's handler only
 * when its data contains an lp_version key. Other messages are logged and otherwise dropped.
 */
package com.meltanix.mobile.messaging;

import com.dravetec.core.utils.Logger;
import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.LeanplumPushFirebaseMessagingService;

public class PushMessagingService extends LeanplumPushFirebaseMessagingService {
    private static final String TAG = PushMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d(TAG, "msg received " + remoteMessage.toString());
        if (remoteMessage.getData().containsKey("lp_version")) {
            Logger.d(TAG, "Leanplum push message received");
            super.onMessageReceived(remoteMessage);
        }
    }
}
