// Stand-in for the consent SDK (renamed packages, not served): the download of the consent page
// files. No network here: nothing is fetched.
package app.cmp.network;

import android.content.Context;

import com.lansano.otpublisherssdk.Logger.OTLogger;

public class ConsentLogSender {
    public ConsentLogSender(Context context) {
    }

    public void downloadFile(String host, String fileName, String savedName, int kind, int attempt) {
        OTLogger.a("NetworkCall", "not fetched: " + host + fileName);
    }
}
