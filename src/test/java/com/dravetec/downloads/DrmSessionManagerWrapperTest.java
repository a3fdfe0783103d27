package com.dravetec.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrmSessionManagerWrapperTest {

    @Test
    public void acceptsProtectedFormatsOnly() {
        // Only the scheme UUID is needed for the type check; no session is acquired in this test,
        // so the other arguments stay null or empty.
        DrmSessionManagerWrapper manager = new DrmSessionManagerWrapper(null, C.WIDEVINE_UUID, "", new HashMap<>(), null, null);
        Format clear = new Format.Builder().build();
        Format widevine = new Format.Builder().setDrmInitData(new DrmInitData(
                new DrmInitData.SchemeData(C.WIDEVINE_UUID, MimeTypes.VIDEO_MP4, new byte[] {1}))).build();

        // A format with no DRM init data gets no crypto type. One carrying Widevine scheme data
        // gets the framework one.
        assertNull(manager.getExoMediaCryptoType(clear));
        assertEquals(FrameworkMediaCrypto.class, manager.getExoMediaCryptoType(widevine));
    }
}
