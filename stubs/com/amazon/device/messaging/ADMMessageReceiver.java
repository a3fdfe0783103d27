// Stand-in for Amazon Device Messaging (a device service, not served), compile-only (see ADM):
// the receiver that hands the device's push broadcasts to a handler service.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handler) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
