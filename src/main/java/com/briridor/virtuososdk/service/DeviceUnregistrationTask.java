/*
 * Runnable that finishes a device unregistration or remote wipe for one client package. On success
 * it deletes all stored assets, resets that client's backplane settings and settings, and zeroes
 * its cell quota counter. It then broadcasts the outcome to the client's message receiver under
 * the service authority's action prefix.
 */
package com.briridor.virtuososdk.service;

import android.os.Bundle;

import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.CommonUtil;

class DeviceUnregistrationTask implements Runnable {
    final VirtuosoService service;
    final Bundle extras;

    DeviceUnregistrationTask(VirtuosoService service, Bundle extras) {
        this.service = service;
        this.extras = extras;
    }

    public void run() {
        String clientPackageName = this.extras.getString("com.briridor.virtuososdk.client.pckg");
        boolean fromRemote = this.extras.getBoolean("virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote");
        // A failed request leaves all stored data untouched. A local request still broadcasts its
        // original extras, which include did_fail, while a failed remote wipe sends nothing.
        if (this.extras.getBoolean("did_fail", false)) {
            if (!fromRemote) {
                CommonUtil.Broadcasts.sendBroadcast(this.service.authority + ".virtuoso.intent.action.DEVICE_UNREGISTRATION", this.extras, VirtuosoContentBox.ClientMessageReceiver.class);
            }
            return;
        }
        this.service.assets.deleteAll();
        // reset() returns the settings object, so it is cast back to reach
        // setAuthenticationStatus. The status is -1 for a remote wipe and -2 for a local
        // unregistration, and it is written only by save() below.
        BackplaneSettings set = (BackplaneSettings) BackplaneSettings.getInstance(this.service.getApplicationContext(), clientPackageName).reset();
        if (fromRemote) {
            set.setAuthenticationStatus(-1);
        } else {
            set.setAuthenticationStatus(-2);
        }
        set.save();

        Settings.getInstance(this.service.getApplicationContext(), clientPackageName).reset();

        RegistryInstance.getInstance(this.service.contentResolver, clientPackageName).set("cell_quota_used", "0");
        // REMOTE_KILL carries no extras, while DEVICE_UNREGISTRATION forwards the incoming extras
        // unchanged.
        if (fromRemote) {
            CommonUtil.Broadcasts.sendBroadcast(this.service.authority + ".virtuoso.intent.action.REMOTE_KILL", VirtuosoContentBox.ClientMessageReceiver.class);
        } else {
            CommonUtil.Broadcasts.sendBroadcast(this.service.authority + ".virtuoso.intent.action.DEVICE_UNREGISTRATION", this.extras, VirtuosoContentBox.ClientMessageReceiver.class);
        }
    }
}
