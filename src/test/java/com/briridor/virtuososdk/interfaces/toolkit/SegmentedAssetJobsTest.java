package com.briridor.virtuososdk.interfaces.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;

import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.Virtuoso;
import com.briridor.virtuososdk.database.impl.provider.RootManifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.List;

import sdkservers.MediaServer;

/** Creating assets from HLS, DASH and HSS manifests, through the SDK's asset manager and provider. */
@RunWith(RobolectricTestRunner.class)
public class SegmentedAssetJobsTest {

    private MediaServer media;
    private Context context;
    private Virtuoso virtuoso;

    @Before
    public void setUp() throws Exception {
        media = new MediaServer().start();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        virtuoso = new Virtuoso(context);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        media.stop();
    }

    private int manifestRows(ISegmentedAsset asset) {
        Cursor c = context.getContentResolver().query(RootManifest.RootManifestColumns.CONTENT_URI("com.meltanix.mobile"),
                null, "uuid=?", new String[]{asset.getUuid()}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void hlsMasterGivesTheVariantBelowTheLimitWithItsRenditions() throws Exception {
        ISegmentedAsset asset = virtuoso.getAssetManager().createHLSSegmentedAsset(
                new URL(media.url("/hls/master.m3u8")), 600000, "hls-1", "{}", false, false, null);
        assertNotNull(asset);
        // 800000 is over the limit, so the highest below it: the 400000 variant
        assertEquals(400000, asset.getBitRate());
        List<ISegment> segments = asset.getSegments(context);
        // two segments each of the variant, the audio rendition and the subtitles
        assertEquals(6, segments.size());
        assertEquals(media.url("/hls/low/seg0.ts"), segments.get(0).getRemotePath());
        assertEquals(media.url("/hls/subs/seg1.vtt"), segments.get(5).getRemotePath());
        // the variant line and the two rendition lines of the master playlist
        assertEquals(3, manifestRows(asset));
        assertEquals(8000, asset.getDuration());
    }

    @Test(timeout = 60000)
    public void dashKeepsOneRepresentationPerSetWithItsInitialisation() throws Exception {
        ISegmentedAsset asset = virtuoso.getAssetManager().createMPDSegmentedAsset(
                new URL(media.url("/dash/manifest.mpd")), 900000, 200000, "dash-1", "{}", false, null);
        assertNotNull(asset);
        assertEquals(800000, asset.getBitRate());
        assertEquals(128000, asset.getAudioBitRate());
        List<ISegment> segments = asset.getSegments(context);
        // video: init and the two timeline segments; audio: init and two numbered segments
        assertEquals(6, segments.size());
        assertEquals(media.url("/dash/v800/init.mp4"), segments.get(0).getRemotePath());
        assertEquals(media.url("/dash/v800/seg-4000.m4s"), segments.get(2).getRemotePath());
        assertEquals(media.url("/dash/a128/seg-2.m4s"), segments.get(5).getRemotePath());
        // a template's segments keep the template's layout under the asset's folder
        assertTrue(segments.get(2).getFilePath().endsWith("/video_800000/v800/seg-4000.m4s"));
    }

    @Test(timeout = 60000)
    public void hssKeepsOneQualityLevelPerStreamForPlayback() throws Exception {
        ISegmentedAsset asset = virtuoso.getAssetManager().createHSSSegmentedAsset(
                new URL(media.url("/hss/movie.ism/Manifest")), 500000, 100000, "hss-1", "{}", false, null);
        assertNotNull(asset);
        assertEquals(400000, asset.getBitRate());
        List<ISegment> segments = asset.getSegments(context);
        assertEquals(4, segments.size());
        assertEquals(media.url("/hss/movie.ism/QualityLevels(400000)/Fragments(video=40000000)"), segments.get(1).getRemotePath());
        String playback = ((com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile) asset).getPlaybackManifest();
        assertTrue(playback.contains("Bitrate=\"400000\""));
        assertFalse(playback.contains("Bitrate=\"800000\""));
    }
}
