// Stand-in for Amazon Device Messaging (a device service, not served), compile-only (see ADM):
// the service that receives the device's push messages and registration results.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    public ADMMessageHandlerBase(String name) {
        super(name);
    }

    /**
     * Calls no callback here, unlike ADM's.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
