package com.briridor.virtuososdk.client.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;

import com.briridor.virtuososdk.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.RecordedRequest;
import sdkservers.LicenceServer;

/** Acquiring an offline DRM licence through the SDK's session manager, from a licence server that refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrmLicenceJobsTest.DeviceDrm.class)
public class DrmLicenceJobsTest {

    /**
     * The device's DRM plugin, which the host does not have: it opens sessions and forms each key
     * request from the init data, for the licence server the content names (here the stand-in).
     */
    @Implements(MediaDrm.class)
    public static class DeviceDrm {
        /**
         * Static because Robolectric builds the shadow instances itself. The test sets this before
         * the manager opens a session.
         */
        static String licenceUrl;

        @Implementation
        protected byte[] openSessionNative(int securityLevel) {
            // Any non-empty session id will do; the shadow ignores the security level.
            return new byte[] {1};
        }

        @Implementation
        protected MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType, int keyType,
                HashMap<String, String> parameters) {
            // KeyRequest has no public constructor, so it is built and filled by reflection.
            MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
            // mData is the body the licence manager posts, which is why the recorded request body
            // must equal the init data.
            ReflectionHelpers.setField(request, "mData", init);
            // The default URL is where the key request is sent, here the local licence server.
            ReflectionHelpers.setField(request, "mDefaultUrl", licenceUrl);
            return request;
        }
    }

    @Test(timeout = 60000)
    public void aRefusedLicenceReachesTheListenerAndNoKeyIsKept() throws Exception {
        LicenceServer licences = new LicenceServer().start();
        SdkHost host = new SdkHost();
        try {
            DeviceDrm.licenceUrl = licences.url();
            final List<Exception> errors = new CopyOnWriteArrayList<Exception>();
            VirtuosoDrmSessionManager manager = new VirtuosoDrmSessionManager(host.context, UUIDS.WIDEVINE_UUID, "asset-1",
                    null, null, new Handler(Looper.getMainLooper()), new VirtuosoDrmSessionManager.EventListener() {
                        @Override public void onDrmSessionManagerError(Exception error) { errors.add(error); }
                        // Keys must never load from a refused licence, so this callback fails the
                        // test.
                        @Override public void onDrmKeysLoaded() { throw new AssertionError("keys loaded"); }
                    });
            byte[] init = "scheme-data".getBytes("UTF-8");
            assertNotNull(manager.open(new IDrmInitData.Universal(new IDrmInitData.SchemeInitData("video/mp4", init))));
            // Polls about 5 s for the error, which comes through the main-looper handler.
            for (int i = 0; i < 200 && errors.isEmpty(); i++) {
                SdkHost.idle();
                Thread.sleep(25);
            }

            // the key request went to the licence server as the default licence manager posts it
            assertEquals(1, licences.requests().size());
            RecordedRequest request = licences.requests().get(0);
            assertEquals("POST", request.getMethod());
            assertEquals("application/octet-stream", request.getHeader("Content-Type"));
            assertArrayEquals(init, request.getBody().readByteArray());
            // its refusal reached the listener, and no key was kept for the asset
            assertTrue(String.valueOf(errors), errors.size() == 1 && errors.get(0) instanceof IOException
                    && errors.get(0).getMessage().contains("403"));
            assertTrue(LicenseManager.buildWithAssetId(host.context, "asset-1").getKeys(host.context).isEmpty());
        } finally {
            host.stop();
            licences.stop();
        }
    }
}
