/*
 * Runs as a WorkManager job that downloads a list of URLs, copies each downloaded file into the
 * app's files directory, records the outcome in shared preferences and reports a download status.
 * doWork reads a JSON array of URLs and a base URL from its input data and builds a Retrofit
 * service through ConsentLogSender. It then fills a map from each URL to its downloaded local
 * path, and any failure sets that map to null. Each map entry is copied to a destination that
 * getDecodedFileObj builds and that isInsideDir keeps within the files directory. In every outcome
 * notifyDownloadStatus stores a status in the shared state holder and fires the listener callback.
 */
package com.lansano.otpublisherssdk.Connection;

import otsdk.internal.core.network.ConsentLogSender;
import otsdk.internal.core.network.FileDownloadService;
import app.onetrust.utils.ConsentUtils;
import otsdk.internal.core.SdkStateHolder;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lansano.otpublisherssdk.DownloadCompleteStatus;
import com.lansano.otpublisherssdk.DownloadStatus;
import com.lansano.otpublisherssdk.Logger.OTLogger;
import com.lansano.otpublisherssdk.OneTrustDataDownloadListenerSetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class FileDownloadWorker extends Worker {

    /**
     * Used to read the preferences, resolve the files directory and construct ConsentLogSender.
     */
    public Context context;
    public FileDownloadWorker(Context ctx, WorkerParameters parameters) {
        super(ctx, parameters);
        this.context = ctx;
    }

    @Override
    public Result doWork() {
        OTLogger.e("FDWorker", "do file download work");

        // receive input data
        String fileEndPoints = getInputData().getString("ot_work_manager_file_end_point");
        // fileEndPoints must be JSON array text of URLs; a malformed value makes the JSONArray
        // constructor below throw, and the catch treats that as a failed download.
        String baseUrl = getInputData().getString("ot_work_manager_base_url");

        ConsentLogSender logSender = new ConsentLogSender(context);
        // Stays non-null only if every URL downloads; a null value after the loop is the failure
        // signal that skips copying.
        Map<String, String> downloadedFilesURLMap = null;
        String requestUrl;
        boolean isImageFile;

        FileDownloadService fileDownloadService = logSender
                .createRetrofit(baseUrl)
                .create(FileDownloadService.class);

        try {

            JSONArray downloadArray = new JSONArray(fileEndPoints);
            downloadedFilesURLMap = new HashMap();

            for (int i = 0; i < downloadArray.length(); i++) {
                requestUrl = downloadArray.get(i).toString();
                OTLogger.a("NetworkCall", "DownloadURl = " + requestUrl);

                // The match ignores case, so ".../logo.PNG" takes the image path, but
                // ".../logo.png?v=2" does not end with an image suffix and takes the non-image
                // path.
                isImageFile = false;
                if (!ConsentUtils.isEmptyOrNull(requestUrl)) {
                    String lowerCaseUrl = requestUrl.toLowerCase();
                    isImageFile =
                            lowerCaseUrl.endsWith(".png")
                                    || lowerCaseUrl.endsWith(".jpeg")
                                    || lowerCaseUrl.endsWith(".jpg")
                                    || lowerCaseUrl.endsWith(".gif")
                    ;
                }
                // the download calls return true when the download failed
                boolean isFileSaved = false;
                if (isImageFile) {
                    OTLogger.a("NetworkCall", "Download image, Url = " + requestUrl);
                    isFileSaved = !logSender.downloadImage(downloadedFilesURLMap, fileDownloadService, requestUrl);
                } else {
                    OTLogger.a("NetworkCall", "Download non image file, Url = " + requestUrl);
                    isFileSaved = !logSender.downloadFile(downloadedFilesURLMap, fileDownloadService, requestUrl);
                }
                // The first failed URL stops the loop and discards the whole map, so no file from
                // a partly failed batch is copied.
                if (!isFileSaved) {
                    downloadedFilesURLMap = null;
                    break;
                }
            }
        } catch (Exception e) {
            // Covers JSON parse errors and anything thrown by the download calls; both are handled
            // like a failed download.
            downloadedFilesURLMap = null;
            OTLogger.c("NetworkCall", "error while evaluating URLArray" + e.getMessage());
        }

        // Becomes true whenever the map survived, so an empty URL array gives an empty map and
        // counts as complete with nothing copied.
        boolean isDownloadCompleted = false;

        if (downloadedFilesURLMap != null) {
            OTLogger.e("FDWorker", "Download fiels success, file copies started.");
            isDownloadCompleted = true;

            for (Map.Entry<String, String> entry : downloadedFilesURLMap.entrySet()) {
                OTLogger.a("FDWorker", "Copy file - " + entry.getKey());
                SharedPreferences prefs = context
                        .getSharedPreferences(
                                "com.lansano.otpublisherssdk.Internal.preference",
                                Context.MODE_PRIVATE);

                // Null when the URL cannot be parsed or its path would land outside the files
                // directory.
                File destFile = getDecodedFileObj(prefs, entry.getKey());

                File srcFile = new File(entry.getValue());

                // Stays false when there is no destination or the downloaded source file is
                // missing; the check below then marks the run as failed and stops copying.
                boolean isSuccessFullyCopied = false;
                try {
                    if(destFile != null && srcFile.exists()){
                        OTLogger.a("offlineDPath", "Copy file to- " + destFile );
                        FileChannel source = new FileInputStream(srcFile).getChannel();
                        FileChannel destination = new FileOutputStream(destFile).getChannel();

                        if (destination != null && source != null) {
                            // Copies from position 0 through the source's current size in one
                            // transferFrom call.
                            destination.transferFrom(source, 0, source.size());
                        }
                        if (source != null) {
                            source.close();
                        }
                        if (destination != null) {
                            destination.close();
                        }
                        isSuccessFullyCopied = true;
                    }
                }catch (IOException e){
                    // An IOException moves on to the next entry and leaves isDownloadCompleted
                    // unchanged, unlike the not-copied case below.
                    OTLogger.c("FDWorker", "Error on copy files. url - " + entry.getKey());
                    continue;
                }


                if(!isSuccessFullyCopied){
                    isDownloadCompleted = false;
                    break;
                }

            }
        }

        SharedPreferences prefs = context
                .getSharedPreferences(
                        "com.lansano.otpublisherssdk.Internal.preference",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The timestamp and a status of 1 are written only after a full success; the status is
        // read back in a later failed run as proof that a cached copy exists.
        if (isDownloadCompleted) {
            // update processed timestamp
            long timeStamp = System.currentTimeMillis();
            OTLogger.e("FDWorker", "Resetting last downloaded timestamp. timestamp = " + timeStamp);
            prefsEditor.putLong("LAST_DOWNLOADED_TIMESTAMP", timeStamp).apply();
            prefsEditor.putLong("OT_FILE_DOWNLOADED_STATUS", 1).apply();
        }

        boolean shoudShowBanner = false;
        if (isDownloadCompleted) {

            // SHOULD_SHOW_BANNER, false when absent, is mirrored into APP_SHOULD_SHOW_BANNER as 1
            // or 0.
            shoudShowBanner = prefs.getBoolean("SHOULD_SHOW_BANNER", shoudShowBanner);
            OTLogger.e("FDWorker", "Evaluated show banner value - " + shoudShowBanner);
            if (shoudShowBanner) {
                OTLogger.e("FDWorker", "Set App should show banner true.");
                prefs.edit().putInt("APP_SHOULD_SHOW_BANNER", 1).apply();
            } else {
                OTLogger.e("FDWorker", "Set App should show banner false.");
                prefs.edit().putInt("APP_SHOULD_SHOW_BANNER", 0).apply();
                // OT_BANNER_SHOWN_TO_USER is set to 0 only when it was never stored (default -1);
                // an existing value is kept.
                int bannerStatus = prefs.getInt("OT_BANNER_SHOWN_TO_USER", -1);
                if (bannerStatus == -1) {
                    OTLogger.e("FDWorker", "Set is banner shown to false.");
                    prefs.edit().putInt("OT_BANNER_SHOWN_TO_USER", 0).apply();
                }
            }

            OTLogger.e("FDWorker", "Download Status: Download Successful.");
            // A successful run reports code 1 with status 4.
            notifyDownloadStatus(new DownloadCompleteStatus(1, "Download Status: Download Successful."), 4);
        } else {
            // Defaults to -1 when no run has ever succeeded. A value above 0 means an earlier
            // success stored 1, so this run reports status 3 with code 1; otherwise it reports
            // status 3 with code -1.
            long downloadStatus = prefs.getLong("OT_FILE_DOWNLOADED_STATUS", -1);
            OTLogger.a("FDWorker", "File download status = " + downloadStatus);
            if (downloadStatus > 0) {
                OTLogger.e("FDWorker", "Download Status: Download Interrupted. Cache Exists.");
                notifyDownloadStatus(new DownloadCompleteStatus(1, "Download Status: Download Interrupted. Cache Exists."), 3);
            } else {
                OTLogger.e("FDWorker", "Download Status: Download Interrupted. Cache doesn't Exist");
                notifyDownloadStatus(new DownloadCompleteStatus(-1, "Download Status: Download Interrupted. Cache doesn't Exist"), 3);
            }
        }

        // Returns success in every outcome, so WorkManager does not retry; the real result is
        // delivered through notifyDownloadStatus.
        return Result.success();
    }

    /**
     * Builds the destination file for a downloaded url inside the app files directory
     */
    private File getDecodedFileObj(SharedPreferences prefs, String fileUrl) {
        try {
            String path = new URI(fileUrl).getPath();
            String fileName = new File(path).getName();
            String dirPath = path.replace("/" + fileName, "").replace("/", "//");
            File baseDir = context.getFilesDir();
            File destDir = new File(baseDir + dirPath);
            // Only a name that ends in ".json" is renamed. A name ending in "location" gets ".js"
            // appended, so "location" becomes "location.js".
            if (fileName.endsWith(".json")) {
                fileName = fileName.replace(".json", ".js");
            }
            if (fileName.endsWith("location")) {
                fileName = fileName + ".js";
                OTLogger.a("offlineDPath", "location url: " + fileUrl);
            }
            File destFile = new File(destDir + "//" + fileName);
            // The containment check runs before mkdirs, so no directories are created for a
            // rejected path such as one containing "..".
            if (!isInsideDir(baseDir, destFile)) {
                OTLogger.c("offlineDPath", "Dest file path outside files directory, url = " + fileUrl);
                return null;
            }
            destDir.mkdirs();
            return destFile;
        } catch (URISyntaxException e) {
            OTLogger.c("offlineDPath", "Getting dest file pathe failed = " + e.getMessage());
            return null;
        }
    }

    /**
     * Canonical paths resolve ".." segments and symlinks. Appending the separator stops
     * "/data/files2/x" from passing for base "/data/files", and a file equal to the base itself is
     * rejected. A failure to canonicalize counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The status is stored on the SdkStateHolder singleton before the listener singleton's
     * callback is sent with the completion status.
     */
    public final void notifyDownloadStatus(DownloadCompleteStatus downloadCompleteStatus,
                                      int downloadStatus) {

        SdkStateHolder stateHolder = SdkStateHolder.getInstance();
        DownloadStatus status = new DownloadStatus(downloadCompleteStatus, downloadStatus);
        stateHolder.log("setDownloadStatus :  ", status);
        stateHolder.downloadStatus = status;
        OneTrustDataDownloadListenerSetter mNotifier
                = OneTrustDataDownloadListenerSetter.getInstance();
        mNotifier.sendCallback(downloadCompleteStatus);
    }
}
