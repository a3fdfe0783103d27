// Stand-in for Amazon Device Messaging (a device service, not served), compile-only like the
// vendor's jar: the build deletes its classes after compiling, so at run time the code finds no
// ADM, as on any device that is not an Amazon one. Not an Amazon device: unsupported, no id.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

    public ADM(Context context) {
    }

    public boolean isSupported() {
        return false;
    }

    public String getRegistrationId() {
        return null;
    }

    public void startRegister() {
    }
}
