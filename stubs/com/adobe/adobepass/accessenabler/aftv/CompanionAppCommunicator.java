// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the link to the Fire TV companion
// sign-in app, which this device does not have: messages reach no one and get no reply.
package com.adobe.adobepass.accessenabler.aftv;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;

public class CompanionAppCommunicator {

    private static CompanionAppCommunicator instance;

    public static synchronized CompanionAppCommunicator getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new CompanionAppCommunicator();
        }
        return instance;
    }

    public void sendMessage(int what, Bundle args, Messenger replyTo) {
    }
}
