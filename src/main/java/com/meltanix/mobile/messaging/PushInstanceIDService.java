/*
 * Firebase messaging service whose token callback only defers to Leanplum's push handling.
 */
package com.meltanix.mobile.messaging;

import com.leanplum.LeanplumPushFirebaseMessagingService;

public class PushInstanceIDService extends LeanplumPushFirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
