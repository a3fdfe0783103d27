/*
 * ExoPlayer DrmSessionManager whose constructor uses none of its arguments and whose
 * acquireSession returns null for every format. Its one piece of logic is picking
 * FrameworkMediaCrypto for formats that carry DRM init data.
 */
package com.dravetec.downloads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.util.HashMap;
import java.util.UUID;

public class DrmSessionManagerWrapper implements DrmSessionManager {


    public DrmSessionManagerWrapper(Context context, UUID mediaDrm, String url, HashMap<String, String> hashMap, Looper looper, Handler mainHandler) {

    }

    @Override
    public DrmSession acquireSession(Looper playbackLooper, DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        return null;
    }

    /** Accepts every protected format (null marks a clear one). */
    @Override
    public Class<? extends ExoMediaCrypto> getExoMediaCryptoType(Format format) {
        return format.drmInitData != null ? FrameworkMediaCrypto.class : null;
    }

    public void releaseSession(DrmSession session) {

    }
}
