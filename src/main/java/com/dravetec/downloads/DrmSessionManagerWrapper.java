package com.dravetec.downloads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.util.HashMap;
import java.util.UUID;

/**
 * DRM session manager that holds no sessions. Its constructor arguments are ignored.
 */
public class DrmSessionManagerWrapper implements DrmSessionManager<FrameworkMediaCrypto> {


    public DrmSessionManagerWrapper(Context context, UUID mediaDrm, String url, HashMap<String, String> hashMap, Looper looper, Handler mainHandler) {

    }

    @Override
    public DrmSession<FrameworkMediaCrypto> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        return null;
    }

    @Override
    public boolean canAcquireSession(DrmInitData drmInitData) {
        return true;
    }

    @Override
    public void releaseSession(DrmSession<FrameworkMediaCrypto> session) {

    }
}
