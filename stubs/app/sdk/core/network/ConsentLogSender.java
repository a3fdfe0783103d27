// Stand-in for the consent SDK (renamed packages, not served): the consent log upload. No network
// here: the payload is logged, not sent.
package app.sdk.core.network;

import android.content.Context;

import com.lansano.otpublisherssdk.Logger.OTLogger;

public class ConsentLogSender {
    public ConsentLogSender(Context context) {
    }

    public void send(String payload, String url) {
        OTLogger.a("ConsentLog", "not sent to " + url + ": " + payload);
    }
}
