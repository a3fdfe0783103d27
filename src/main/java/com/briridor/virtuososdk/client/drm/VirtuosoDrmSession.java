/*
 * Wraps one open MediaDrm session with its MediaCrypto, tracks a numeric state and an optional
 * restored key set, and relays DRM events. The constructor registers the session as the MediaDrm
 * event listener. Each event goes first to an optional client listener, then as an empty message
 * whose what is the event type to a MediaDrmHandler that setLooper creates for the session manager
 * and this session. release sets state 1, drops pending handler messages and closes the session on
 * MediaDrm.
 */
package com.briridor.virtuososdk.client.drm;

import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

/**
 * INTERNAL CLASS
 *
 */
public class VirtuosoDrmSession implements MediaDrm.OnEventListener, IVirtuosoDrmSession<MediaCrypto> {

    /**
     * Returned by getId; separate from the MediaDrm session id bytes.
     */
    private final String sessionKey;
    private final MediaDrm mediaDrm;
    private final MediaCrypto mediaCrypto;
    private final VirtuosoDrmSessionManager sessionManager;
    private final SessionId sessionId;
    /**
     * Only stored and read back through its setter and getter.
     */
    private int internalId;
    /**
     * Starts at 2; restoreKeys sets 4, release sets 1, and setState can set any value.
     */
    private int state;
    /**
     * Null until restoreKeys; getLicenseKeySetId dereferences it, so call that only after a
     * restore.
     */
    private KeySetId keySetId;
    private MediaDrm.OnEventListener eventListener;

    /**
     * Null until setLooper gets a non-null looper; release clears it, after which postMessage and
     * event forwarding do nothing.
     */
    private VirtuosoDrmSessionManager.MediaDrmHandler mediaDrmHandler = null;




    public VirtuosoDrmSession(String sessionKey, SessionId sessionId, MediaDrm mediaDrm, MediaCrypto mediaCrypto, VirtuosoDrmSessionManager sessionManager) {
        this.sessionKey = sessionKey;
        this.mediaDrm = mediaDrm;
        this.mediaCrypto = mediaCrypto;
        this.sessionManager = sessionManager;
        this.sessionId = sessionId;
        this.state = 2;
        this.keySetId = null;
        // Registered before eventListener is set, so early events reach only the handler, if any.
        this.mediaDrm.setOnEventListener(this);
        this.eventListener = null;
    }

    public void release() {
        this.state = 1;

        if (this.mediaDrmHandler != null) {
            // A null token removes every pending callback and message on the handler.
            this.mediaDrmHandler.removeCallbacksAndMessages(null);
            this.mediaDrmHandler = null;
        }

        this.mediaDrm.closeSession(this.getSessionId());
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getId() {
        return sessionKey;
    }

    public void setInternalId(int id) {
        this.internalId = id;
    }

    public int getInternalId() {
        return internalId;
    }

    public void restoreKeys(KeySetId keySetId) {
        this.keySetId = keySetId;
        // State becomes 4 only if restoreKeys on MediaDrm returns without throwing.
        this.mediaDrm.restoreKeys(this.sessionId.asBytes(), this.keySetId.asBytes());
        this.state = 4;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public MediaCrypto getMediaCrypto() {
        return mediaCrypto;
    }

    @Override
    public boolean requiresSecureDecoderComponent(String mimeType) {
        return mediaCrypto.requiresSecureDecoderComponent(mimeType);
    }

    @Override
    public Exception getError() {
        return null;
    }

    @Override
    public Map<String, String> queryKeyStatus() {
        return this.mediaDrm.queryKeyStatus(this.sessionId.asBytes());
    }

    @Override
    public byte[] getLicenseKeySetId() {
        return this.keySetId.asBytes();
    }

    @Override
    public byte[] getSessionId() {
        return this.sessionId.asBytes();
    }

    /**
     * Internal access to the session id wrapper
     * @return wrapper around internal session id
     */
    public SessionId getInternalSessionId() {
        return this.sessionId;
    }

    @Override
    public void setDrmOnEventListener(MediaDrm.OnEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * set the looper for this drm handler
     * @param looper looper to use for this drm
     */
    @Override
    public void setLooper(Looper looper) {
        // Only the first non-null looper creates a handler; later calls are ignored until release
        // clears it.
        if (looper != null && this.mediaDrmHandler == null) {
            this.mediaDrmHandler = new VirtuosoDrmSessionManager.MediaDrmHandler(looper, this.sessionManager, this);
        }
    }

    /**
     * send this message to the session's drm handler
     * @param message message to send
     */
    public void postMessage(Message message) {
        // Messages are dropped silently when no handler exists.
        if (this.mediaDrmHandler != null) {
            this.mediaDrmHandler.sendMessage(message);
        }
    }

    @Override
    public void onEvent(MediaDrm mediaDrm, byte[] bytes, int event, int extra, byte[] data) {
        if (this.eventListener != null) {
            try {
                // Listener exceptions are swallowed so the event still reaches the internal
                // handler.
                this.eventListener.onEvent(mediaDrm, bytes, event, extra, data);
            } catch (Exception e) {
                // exceptions thrown by the client listener are ignored
            }
        }
        // forward the event to the internal handler
        if (this.mediaDrmHandler != null) {
            this.mediaDrmHandler.sendEmptyMessage(event);
        }
    }
}
