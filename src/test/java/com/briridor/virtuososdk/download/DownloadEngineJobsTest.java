package com.briridor.virtuososdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.SdkHost;
import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.IService;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.QueueObserver;
import com.briridor.virtuososdk.client.Virtuoso;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.manager.PermissionManager;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sdkservers.BackplaneServer;
import sdkservers.MediaServer;

/**
 * The download engine as VirtuosoService builds it. The backplane has issued no licence here, so
 * the engine's own loop refuses to fetch; the download tests drive the engine past that check
 * directly, through the same call its loop makes once the check passes
 * (SdkHost.downloadNextPastLicenceCheck).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineJobsTest {

    private MediaServer media;
    private SdkHost host;
    private Context context;
    private Virtuoso virtuoso;
    private DownloaderImpl engine;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        media = new MediaServer().start();
        host = new SdkHost();
        context = host.context;
        virtuoso = host.virtuoso;
        virtuoso.addObserver(new QueueObserver() {
            @Override public void engineStartedDownloadingAsset(IIdentifier idf) { events.add("start"); }
            @Override public void engineCompletedDownloadingAsset(IIdentifier idf) { events.add("complete"); }
            @Override public void enginePerformedProgressUpdateDuringDownload(IIdentifier idf) { events.add("progress"); }
            @Override public void engineEncounteredErrorDownloadingAsset(IIdentifier idf) { events.add("error"); }
        });
        // This is the engine the service itself runs, so state() shows what the service's loop
        // did.
        engine = host.serviceField("downloader");
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
        media.stop();
    }

    private ISegmentedAsset queuedHls(String path) {
        ISegmentedAsset asset = null;
        try {
            asset = virtuoso.getAssetManager().createHLSSegmentedAsset(new URL(media.url(path)), 600000, "hls-1", "{}", false, true, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs the main looper so the queue work posted by creation is done before the asset is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return asset;
    }

    /**
     * Waits about 5 s, then asserts, so a timeout reports the state the engine actually reached.
     */
    private void waitFor(int state) throws InterruptedException {
        for (int i = 0; i < 200 && engine.state() != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(state, engine.state());
    }

    @Test(timeout = 60000)
    public void withoutALicenceTheEngineFetchesNothing() throws Exception {
        queuedHls("/hls/master.m3u8");
        waitFor(Common.EngineStatus.AUTH_FAILURE);
        assertEquals(0, media.hits("/hls/low/seg0.ts"));
    }

    /** Queues the HLS title and drives the engine past the licence check to download it. */
    private ISegmentedAsset downloadedHls() throws Exception {
        queuedHls("/hls/master.m3u8");
        IEngVAsset next = host.downloadNextPastLicenceCheck();
        return (ISegmentedAsset) ((Assets) virtuoso.getAssetManager()).get(next.getId());
    }

    private static HttpURLConnection get(String url, String range) throws Exception {
        // openConnection does not connect yet, so the Range header can still be set before the
        // first read.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        return c;
    }

    private static String text(HttpURLConnection c) throws Exception {
        return new String(readAll(c.getInputStream()), "UTF-8");
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        return out.toByteArray();
    }

    @Test(timeout = 60000)
    public void aQueuedAssetIsDownloadedToDiskAndReported() throws Exception {
        ISegmentedAsset done = downloadedHls();
        Assets assets = (Assets) virtuoso.getAssetManager();
        assertEquals(Common.AssetStatus.DOWNLOAD_COMPLETE, done.getDownloadStatus());
        assertEquals(1, assets.getDownloaded().getCursor().getCount());
        long total = 0;
        for (ISegment s : done.getSegments(context)) {
            // The server's body for each path is fixed, so each saved segment is compared byte for
            // byte.
            byte[] expected = MediaServer.body(new URL(s.getRemotePath()).getPath());
            assertArrayEquals(expected, Files.readAllBytes(new File(s.getFilePath()).toPath()));
            total += expected.length;
        }
        // The reported size must equal the sum of all segment bytes on disk.
        assertEquals(total, (long) done.getCurrentSize());
        for (int i = 0; i < 200 && !events.contains("complete"); i++) {
            SdkHost.idle();
            Thread.sleep(25);
        }
        assertTrue(events.toString(), events.contains("start") && events.contains("progress") && events.contains("complete"));
    }

    @Test(timeout = 60000)
    public void aDownloadedAssetPlaysThroughTheLocalProxy() throws Exception {
        ISegmentedAsset done = downloadedHls();
        Cursor c = virtuoso.getAssetManager().getDownloaded().getCursor();
        c.moveToFirst();
        String playlist = c.getString(c.getColumnIndex("playlist"));
        c.close();
        // The playlist column points at the local proxy, not at the remote server.
        assertTrue(playlist, playlist.startsWith(CommonUtil.getProxy()) && playlist.endsWith("/playlist.m3u8"));

        String master = text(get(playlist, null));
        String variant = null;
        // The proxy's playlists end lines with CRLF. The last absolute URL in the master is taken
        // as the variant.
        for (String line : master.split("\r\n")) {
            if (line.startsWith("http")) variant = line;
        }
        assertTrue(master, master.startsWith("#EXTM3U") && master.contains("BANDWIDTH=400000") && variant != null);

        String media = text(get(variant, null));
        String first = null;
        for (String line : media.split("\r\n")) {
            // The first absolute URL in the media playlist is the first segment.
            if (first == null && line.startsWith("http")) first = line;
        }
        assertTrue(media, media.contains("#EXTINF:4.0,") && media.endsWith("#EXT-X-ENDLIST\r\n"));

        // the first video segment, whole and as a range
        byte[] body = MediaServer.body("/hls/low/seg0.ts");
        assertArrayEquals(body, readAll(get(first, null).getInputStream()));
        // Ranges are inclusive, so bytes=10-19 is 10 bytes, matching copyOfRange(10, 20), whose
        // end is exclusive.
        HttpURLConnection part = get(first, "bytes=10-19");
        assertEquals(206, part.getResponseCode());
        assertArrayEquals(java.util.Arrays.copyOfRange(body, 10, 20), readAll(part.getInputStream()));
        assertEquals("bytes 10-19/" + body.length, part.getHeaderField("Content-Range"));
    }

    @Test(timeout = 60000)
    public void deletingADownloadedAssetRemovesItsFiles() throws Exception {
        ISegmentedAsset done = downloadedHls();
        File dir = new File(done.getLocalBaseDir());
        assertTrue(dir.isDirectory());
        virtuoso.getAssetManager().delete(done);
        Assets assets = (Assets) virtuoso.getAssetManager();
        for (int i = 0; i < 200 && (dir.exists() || assets.get(done.getId()) != null); i++) {
            SdkHost.idle();
            Thread.sleep(25);
        }
        assertTrue(!dir.exists());
        assertEquals(null, assets.get(done.getId()));
        assertEquals(0, assets.getDownloaded().getCursor().getCount());
    }

    @Test(timeout = 60000)
    public void theQueueIsTakenInPositionOrderAndASingleFileIsDownloaded() throws Exception {
        Assets assets = (Assets) virtuoso.getAssetManager();
        IFile first = assets.createFileAsset(media.url("/file/one.mp4"), "file-1", "One", "{}");
        IFile second = assets.createFileAsset(media.url("/file/two.mp4"), "file-2", "Two", "{}");
        IFile third = assets.createFileAsset(media.url("/file/three.mp4"), "file-3", "Three", "{}");
        assets.getQueue().add(first);
        assets.getQueue().add(second);
        assets.getQueue().add(third);
        // added at the end, the queue goes in the order of adding
        assertEquals(first.getId(), assets.getDownloadQueue().getNextDownload().getId());
        // Moving to position 0 puts the third item ahead of the other two.
        assets.getQueue().move(third.getId(), 0);
        assertEquals(third.getId(), assets.getDownloadQueue().getNextDownload().getId());

        assertEquals(third.getId(), host.downloadNextPastLicenceCheck().getId());
        IFile done = (IFile) assets.get(third.getId());
        assertEquals(Common.AssetStatus.DOWNLOAD_COMPLETE, done.getDownloadStatus());
        assertArrayEquals(MediaServer.body("/file/three.mp4"), Files.readAllBytes(new File(done.getFilePath()).toPath()));
        // a downloaded item leaves the queue
        assertEquals(first.getId(), assets.getDownloadQueue().getNextDownload().getId());
    }

    @Test(timeout = 60000)
    public void playbackKeepsToTheWindowAndTheExpiryAfterDownload() throws Exception {
        ISegmentedAsset done = downloadedHls();
        IAssetManager manager = virtuoso.getAssetManager();
        PermissionManager permissions = new PermissionManager();
        assertEquals(PermissionManager.Permission.ACCESS_ALLOWED, permissions.canPlay(context, SdkHost.AUTHORITY, done.getUuid()));

        // a window that opens tomorrow
        long now = System.currentTimeMillis() / 1000;
        done.setStartWindow(now + 86400);
        manager.update(done);
        assertEquals(PermissionManager.Permission.ACCESS_DENIED_WINDOW, permissions.canPlay(context, SdkHost.AUTHORITY, done.getUuid()));

        // open again, but playable for one second after the download completed
        done.setStartWindow(now - 10);
        // The asset expires one second after download completion, which is already past. The 1100
        // ms sleep leaves 100 ms of margin.
        done.setEad(1);
        manager.update(done);
        Thread.sleep(1100);
        assertEquals(PermissionManager.Permission.ACCESS_DENIED_EXPIRED, permissions.canPlay(context, SdkHost.AUTHORITY, done.getUuid()));
        // and the proxy refuses it
        Cursor c = manager.getDownloaded().getCursor();
        c.moveToFirst();
        String playlist = c.getString(c.getColumnIndex("playlist"));
        c.close();
        assertEquals(403, get(playlist, null).getResponseCode());
    }

    @Test(timeout = 60000)
    public void downloadsPausedThroughTheServiceWaitUntilResumed() throws Exception {
        // the download service bound as Android binds it when the client binds it
        shadowOf(host.context).setComponentNameAndServiceForBindService(
                new ComponentName(context, VirtuosoService.class), host.service.onBind(new Intent()));
        IService service = virtuoso.getService();
        service.bind();
        SdkHost.idle();
        service.pauseDownloads();
        waitFor(Common.EngineStatus.PAUSED);
        assertEquals(Common.EngineStatus.PAUSED, service.getStatus());
        // queued while paused, the item is not taken up
        queuedHls("/hls/master.m3u8");
        // Gives the engine 200 ms in which it could take the item; it must still be paused.
        Thread.sleep(200);
        assertEquals(Common.EngineStatus.PAUSED, service.getStatus());
        // resumed, the engine takes it up and stops at the licence check
        service.resumeDownloads();
        waitFor(Common.EngineStatus.AUTH_FAILURE);
    }

    @Test(timeout = 60000)
    public void theFirstPlayThroughTheProxyStartsTheExpiryAfterPlayAndTheServiceExpiresTheAsset() throws Exception {
        ISegmentedAsset done = downloadedHls();
        IAssetManager manager = virtuoso.getAssetManager();
        // playable for no time after its first play, which has not come yet
        done.setEap(0);
        manager.update(done);
        Cursor c = manager.getDownloaded().getCursor();
        c.moveToFirst();
        String master = text(get(c.getString(c.getColumnIndex("playlist")), null));
        c.close();
        // The variant is the last absolute URL in the master; trim removes the trailing CRLF.
        String media = text(get(master.substring(master.lastIndexOf("http")).trim(), null));
        // Cuts the first segment URL at its CRLF.
        String first = media.substring(media.indexOf("http"), media.indexOf("\r\n", media.indexOf("http")));
        assertEquals(200, get(first, null).getResponseCode());

        File dir = new File(done.getLocalBaseDir());
        // The service expires the asset by itself; its files going away shows that expiry ran.
        for (int i = 0; i < 200 && dir.exists(); i++) {
            SdkHost.idle();
            Thread.sleep(25);
        }
        assertTrue(((ISegmentedAsset) manager.get(done.getId())).getFirstPlayTime() > 0);
        assertFalse(dir.exists());
        assertEquals(1, manager.getExpired().getCursor().getCount());
    }

    /** Only a session offline for too long (status 2) holds playback back; a refused licence (3) does not. */
    @Test(timeout = 90000)
    public void aDownloadedAssetStillPlaysWhenTheBackplaneRefusesTheLicence() throws Exception {
        BackplaneServer backplane = new BackplaneServer().start();
        try {
            host.startUp(backplane, "public-key-1", "private-key-1");
            downloadedHls();
            BackplaneSettings settings = BackplaneSettings.getInstance(context, SdkHost.AUTHORITY);
            assertFalse(settings.hasValidSession());
            // Status 3 is a refused licence, which does not hold back playback of downloaded
            // content.
            assertEquals(3, settings.getAuthenticationStatus());
            Cursor c = virtuoso.getAssetManager().getDownloaded().getCursor();
            c.moveToFirst();
            assertEquals(200, get(c.getString(c.getColumnIndex("playlist")), null).getResponseCode());
            c.close();
        } finally {
            backplane.stop();
        }
    }

    @Test(timeout = 60000)
    public void anExpiredAssetLosesItsFilesAndIsListedAsExpired() throws Exception {
        ISegmentedAsset done = downloadedHls();
        File dir = new File(done.getLocalBaseDir());
        virtuoso.getAssetManager().expire(done);
        for (int i = 0; i < 200 && dir.exists(); i++) {
            SdkHost.idle();
            Thread.sleep(25);
        }
        assertTrue(!dir.exists());
        assertEquals(1, virtuoso.getAssetManager().getExpired().getCursor().getCount());
        assertEquals(0, virtuoso.getAssetManager().getDownloaded().getCursor().getCount());
    }

    @Test(timeout = 60000)
    public void anAesKeyIsStoredEncryptedAndServedPlainByTheProxy() throws Exception {
        ISegmentedAsset asset = queuedHls("/hls/enc/index.m3u8");
        host.downloadNextPastLicenceCheck();
        ISegment key = asset.getSegments(context).get(0);
        assertTrue(key.isEncryptionSegment());
        // An AES-128 key is 16 bytes, so only the first 16 bytes of the served key file count.
        byte[] plain = java.util.Arrays.copyOf(MediaServer.body("/hls/enc/key.bin"), 16);
        // The key file on disk must not hold the plain key.
        assertFalse(java.util.Arrays.equals(plain, Files.readAllBytes(new File(key.getFilePath()).toPath())));

        Cursor c = virtuoso.getAssetManager().getDownloaded().getCursor();
        c.moveToFirst();
        String master = text(get(c.getString(c.getColumnIndex("playlist")), null));
        c.close();
        String variant = null;
        // The regex "\\r\\n" matches the same CRLF as the literal used in the other tests.
        for (String line : master.split("\\r\\n")) {
            if (line.startsWith("http")) variant = line;
        }
        String media = text(get(variant, null));
        // The capture group is the key URI as the proxy rewrote it; the IV must come through
        // unchanged.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#EXT-X-KEY:METHOD=AES-128,URI=\"([^\"]+)\",IV=0x000102030405060708090a0b0c0d0e0f").matcher(media);
        assertTrue(media, m.find());
        // The proxy serves the key decrypted, giving back the 16 plain bytes.
        assertArrayEquals(plain, readAll(get(m.group(1), null).getInputStream()));
    }
}
