// Stand-in for the consent SDK (renamed packages, not served): the SDK's last download status.
package otsdk.internal.core;

import com.lansano.otpublisherssdk.DownloadStatus;
import com.lansano.otpublisherssdk.Logger.OTLogger;

public class SdkStateHolder {
    private static final SdkStateHolder INSTANCE = new SdkStateHolder();
    public volatile DownloadStatus downloadStatus;

    public static SdkStateHolder getInstance() {
        return INSTANCE;
    }

    public void log(String message, DownloadStatus status) {
        OTLogger.a("SdkStateHolder", message + status);
    }
}
