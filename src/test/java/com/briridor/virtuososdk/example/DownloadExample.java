package com.briridor.virtuososdk.example;

import android.database.Cursor;

import com.briridor.virtuososdk.SdkHost;
import com.briridor.virtuososdk.client.EngineObserver;
import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.QueueObserver;
import com.briridor.virtuososdk.client.Virtuoso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sdkservers.BackplaneServer;
import sdkservers.MediaServer;

/**
 * The caller's part of using the download SDK and no more, under Robolectric (the SDK's host here),
 * against the stand-ins of stubs/sdkservers. It prints each step. Run it with
 * <pre>
 *   mvn -B -Dmaven.repo.local=$HOME/.m2/repository test -Dtest=DownloadExample
 * </pre>
 * (its name keeps it out of the plain test run). SdkHost plays Android's part, and the activity's:
 * it creates Virtuoso (new Virtuoso(context)) and resumes it (virtuoso.onResume()).
 * <p>
 * The backplane stand-in issues no licence, so the engine's own loop holds every download back at
 * the SDK's licence check. There the example drives the engine past that point as the tests do
 * (SdkHost.downloadNextPastLicenceCheck), and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    private static void say(String line) {
        System.out.println("example: " + line);
    }

    @Test(timeout = 120000)
    public void run() throws Exception {
        MediaServer media = new MediaServer().start();
        BackplaneServer backplane = new BackplaneServer().start();
        SdkHost host = new SdkHost();
        Virtuoso virtuoso = host.virtuoso;
        try {
            virtuoso.addObserver(new QueueObserver() {
                @Override public void engineStartedDownloadingAsset(IIdentifier asset) { say("observer: started " + asset.getUuid()); }
                @Override public void enginePerformedProgressUpdateDuringDownload(IIdentifier asset) { say("observer: progress " + asset.getUuid()); }
                @Override public void engineCompletedDownloadingAsset(IIdentifier asset) { say("observer: completed " + asset.getUuid()); }
                @Override public void engineEncounteredErrorDownloadingAsset(IIdentifier asset) { say("observer: error " + asset.getUuid()); }
            });
            virtuoso.addObserver(new EngineObserver() {
                @Override public void engineStatusChanged(int status) { say("observer: engine status " + status); }
                @Override public void assetDeleted(String uuid, String url) { say("observer: deleted " + uuid); }
            });

            host.startUp(backplane, "public-key-1", "private-key-1");
            say("started up against the backplane stand-in " + backplane.url() + ": registered");

            IAssetManager assets = virtuoso.getAssetManager();
            ISegmentedAsset hls = assets.createHLSSegmentedAsset(new URL(media.url("/hls/master.m3u8")), 600000,
                    "example-hls", "{}", false, true, null);
            say("HLS asset " + hls.getUuid() + " at " + hls.getBitRate() + " b/s, " + hls.getSegments(host.context).size() + " segments, queued");
            download(host, assets);
            // queued after the first download: a new item sends the engine's loop to the licence check again
            ISegmentedAsset dash = assets.createMPDSegmentedAsset(new URL(media.url("/dash/manifest.mpd")), 900000, 200000,
                    "example-dash", "{}", false, null);
            assets.getQueue().add(dash);
            say("DASH asset " + dash.getUuid() + " at " + dash.getBitRate() + " b/s, " + dash.getSegments(host.context).size() + " segments, queued");
            download(host, assets);
            for (int i = 0; i < 20; i++) {
                SdkHost.idle();
                Thread.sleep(25);
            }

            Cursor downloaded = assets.getDownloaded().getCursor();
            while (downloaded.moveToNext()) {
                if (!hls.getUuid().equals(downloaded.getString(downloaded.getColumnIndex("uuid")))) continue;
                String playlist = downloaded.getString(downloaded.getColumnIndex("playlist"));
                say("playing " + hls.getUuid() + " through the local proxy: " + playlist);
                String master = fetch(playlist);
                String variant = master.substring(master.lastIndexOf("http")).trim();
                String first = null;
                for (String line : fetch(variant).split("\r\n")) {
                    if (first == null && line.startsWith("http")) first = line;
                }
                say("first segment " + first + ": " + fetch(first).length() + " bytes");
            }
            downloaded.close();

            assets.delete(dash);
            for (int i = 0; i < 200 && assets.get(dash.getId()) != null; i++) {
                SdkHost.idle();
                Thread.sleep(25);
            }
            say("deleted " + dash.getUuid() + "; downloaded now: " + assets.getDownloaded().getCursor().getCount());
        } finally {
            host.stop();
            backplane.stop();
            media.stop();
        }
    }

    private static void download(SdkHost host, IAssetManager assets) throws Exception {
        say("no licence from the backplane: the engine holds the download back at the licence check; driving it past that point");
        IIdentifier done = host.downloadNextPastLicenceCheck();
        ISegmentedAsset asset = (ISegmentedAsset) assets.get(done.getId());
        say("downloaded " + asset.getUuid() + ": status " + asset.getDownloadStatus() + ", " + (long) asset.getCurrentSize()
                + " bytes under " + asset.getLocalBaseDir());
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            say("GET " + url + " -> " + connection.getResponseCode());
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }
}
