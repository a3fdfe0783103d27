package com.briridor.virtuososdk.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briridor.virtuososdk.SdkHost;
import com.briridor.virtuososdk.client.drm.ILicenseManager;
import com.briridor.virtuososdk.client.drm.LicenseManager;
import com.briridor.virtuososdk.database.impl.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the SDK keeps through its provider: the caller's settings and the DRM licences. */
@RunWith(RobolectricTestRunner.class)
public class StoredStateJobsTest {

    private SdkHost host;

    @Before
    public void setUp() {
        host = new SdkHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void settingsAreSavedAndReadBack() {
        // Nothing reaches the provider until save(); the setters only chain.
        host.virtuoso.getSettings().setMaxPermittedSegmentErrors(7).setAudioCodecsToDownload(new String[]{"mp4a", "ec-3"}).save();
        Settings settings = Settings.getInstance(host.context, SdkHost.AUTHORITY);
        // refresh rereads the provider, so the checks below see what save() wrote.
        settings.refresh();
        assertEquals(7, settings.getMaxPermittedSegmentErrors());
        assertArrayEquals(new String[]{"mp4a", "ec-3"}, settings.getAudioCodecsToDownload());
    }

    @Test
    public void offlineLicencesAreKeptPerAssetUntilRemoved() {
        ILicenseManager licences = LicenseManager.buildWithAssetId(host.context, "asset-1");
        byte[] keySet = {1, 2, 3, 4};
        licences.saveKey(host.context, "cache-1", keySet);
        // Keys are looked up by cache id within the asset given to buildWithAssetId.
        assertArrayEquals(keySet, licences.getKey(host.context, "cache-1"));
        assertEquals(1, licences.getKeys(host.context).size());
        // removeKeys drops every key for this asset, so getKey then gives null.
        licences.removeKeys(host.context);
        assertNull(licences.getKey(host.context, "cache-1"));
    }
}
