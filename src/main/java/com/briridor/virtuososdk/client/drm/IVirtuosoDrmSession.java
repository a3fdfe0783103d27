package com.briridor.virtuososdk.client.drm;

import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.os.Looper;

import java.util.Map;

/**
 * A DRM session.
 * 
 * @param <T> The type of T returned by {@link #getMediaCrypto()},
 */
public interface IVirtuosoDrmSession<T extends MediaCrypto> {

    /** The session is in an error state. Call {@link #getError()} to retrieve the error. */
    int STATE_ERROR = 0;
    /** The session is closed */
    int STATE_CLOSED = 1;
    /** The session is opening */
    int STATE_OPENING = 2;
    /** The session is opened, but does not yet have the keys required for decryption. */
    int STATE_OPENED = 3;
    /** The session is opened, and has the keys required for decryption. */
    int STATE_OPENED_WITH_KEYS = 4;

    /**
     * @return The current state of the session. One of {@link #STATE_ERROR}, {@link #STATE_CLOSED},
     *     {@link #STATE_OPENING}, {@link #STATE_OPENED} and {@link #STATE_OPENED_WITH_KEYS}.
     */
    int getState();

    /**
     * Returns the cause of the error state.
     *
     * @return The error causing the state to transition to {@link #STATE_ERROR}.
     */
    Exception getError();

    /**
     * Returns the DRM session id, or null if the session is closed.
     */
    byte[] getSessionId();

    /**
     * @return The key set id or null if the instance is not in {@link #STATE_OPENED_WITH_KEYS}.
     */
    byte[] getLicenseKeySetId();

    /**
     * Returns an object for initializing the media crypto of a decoder.
     *
     * @return The object for initializing the media crypto of a decoder.
     */
    T getMediaCrypto();

    /**
     * Returns the drm state. Returns {@code null} if the instance is not in {@link #STATE_OPENED} or
     * {@link #STATE_OPENED_WITH_KEYS}.
     *
     * @return A map from a key status and the column value.
     */
    Map<String, String> queryKeyStatus();


    /**
     * Sets the thread {@link android.os.Looper} that must be used for the calling thread after a
     * call of this method.
     */
    void setLooper(Looper looper);

    /**
     * Sets The drm event listener for video rights.
     */
    void setDrmOnEventListener(MediaDrm.OnEventListener eventListener);

    /**
     * Returns whether a secure decoder is required for a given mime type.
     *
     * @param mimeType The content mime type.
     * @return True if a secure decoder is required for a given mime type, false otherwise.
     */
    boolean requiresSecureDecoderComponent(String mimeType);

}
