// Stand-in for the consent SDK (renamed packages, not served): the download of the consent data
// files. No network here: no file is fetched, so each download reports failure (true).
package otsdk.internal.core.network;

import android.content.Context;

import com.lansano.otpublisherssdk.Logger.OTLogger;

import java.util.Map;

import retrofit2.Retrofit;

public class ConsentLogSender {
    public ConsentLogSender(Context context) {
    }

    public Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).build();
    }

    /** True when the file could not be downloaded. */
    public boolean downloadFile(Map<String, String> downloaded, FileDownloadService service, String url) {
        OTLogger.a("NetworkCall", "not fetched: " + url);
        return true;
    }

    public boolean downloadImage(Map<String, String> downloaded, FileDownloadService service, String url) {
        return downloadFile(downloaded, service, url);
    }
}
