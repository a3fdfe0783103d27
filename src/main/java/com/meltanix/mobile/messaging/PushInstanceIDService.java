package com.meltanix.mobile.messaging;

import com.leanplum.LeanplumPushFcmListenerService;

public class PushInstanceIDService extends LeanplumPushFcmListenerService {

    @Override
    public void onTokenRefresh() {
        // Only delegates; token handling is left to the parent service.
        super.onTokenRefresh();
    }
}
