package com.briridor.virtuososdk.client.drm;

import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.briridor.exoplayer.com.google.android.exoplayer.extractor.PsshAtomUtil;
import com.briridor.exoplayer.com.google.android.exoplayer.util.Util;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.drm.KeyFetcher;
import com.briridor.virtuososdk.internal.interfaces.concurrent.ConcurrentHashSet;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>Manages {@link MediaDrm} sessions for playback, restoring offline keys where available and
 * fetching new keys through a {@link KeyFetcher} when required.</p>
 *
 * @see MediaDrm
 * @see KeyFetcher
 */
public class VirtuosoDrmSessionManager implements KeyFetcher.KeyResponseHandler {

    public interface EventListener {

        public void onDrmSessionManagerError(Exception error);

        public void onDrmKeysLoaded();
    }

    private final UUID uuid;
    private final HashMap<String, String> options;
    private final ILicenseManager licenseManager;
    private KeyFetcher.SessionProvisioner provisioner;
    private final MediaDrm mediaDrm;
    private final EventListener eventListener;
    private final Context context;
    private final Handler eventHandler;
    private int openSessionCount;
    private Looper looper = null;
    private final Map<String, KeySessionData> keySessionDataMap = new ConcurrentHashMap<String, KeySessionData>();
    private final Map<String, Map<Integer, VirtuosoDrmSession>> sessionsByKeySessionId = new ConcurrentHashMap<String, Map<Integer, VirtuosoDrmSession>>();
    private final Map<String, KeyFetcherRef> fetcherRefs = new ConcurrentHashMap<String, KeyFetcherRef>();
    private final ConcurrentHashSet<String> pendingFetchIds = new ConcurrentHashSet<>();

    // Maintains a reference count for individual key fetchers to allow singular fetching operations.

    private static class KeyFetcherRef {
        public KeyFetcher fetcher;
        public AtomicInteger refCount = new AtomicInteger(0);
    }

    /**
     * @param context          Context instance for managing {@link MediaDrm} instance.
     * @param uuid             The scheme uuid that identifies the {@link MediaDrm} instance.
     * @param asset            The {@link IAsset} for which acquire keys for.
     * @param optionalParams   Optional keyed parameters to apply to the session.
     * @param eventLooper      The looper applied to opened sessions, or null.
     * @param eventHandler     A handler to use when delivering events to listener, or null.
     * @param eventListener    An optional listener for drm session events.
     * @throws UnsupportedDrmException if the specified DRM scheme is not supported.
     */
    public VirtuosoDrmSessionManager(Context context, UUID uuid, IAsset asset, HashMap<String,String> optionalParams,
                                     Looper eventLooper, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        this(context, uuid, LicenseManager.buildWithAsset(context, asset), optionalParams, eventLooper, eventHandler, eventListener);
    }

    /**
     * Build using an assetId for the license management.
     * @param context          Context instance for managing {@link MediaDrm} instance.
     * @param uuid             The scheme uuid that identifies the {@link MediaDrm} instance.
     * @param assetId          the Virtuoso ID for the asset, uniquely identifying it within the SDK
     * @param optionalParams   Optional keyed parameters to apply to the session.
     * @param eventLooper      The looper applied to opened sessions, or null.
     * @param eventHandler     A handler to use when delivering events to listener, or null.
     * @param eventListener    An optional listener for drm session events.
     * @throws UnsupportedDrmException if the specified DRM scheme is not supported.
     */
    public VirtuosoDrmSessionManager(Context context, UUID uuid, String assetId, HashMap<String,String> optionalParams,
                                     Looper eventLooper, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        this(context, uuid, LicenseManager.buildWithAssetId(context, assetId), optionalParams, eventLooper, eventHandler, eventListener);
    }

    /**
     * @param context          Context instance for managing {@link MediaDrm} instance.
     * @param uuid             The scheme uuid that identifies the {@link MediaDrm} instance.
     * @param licenseManager   The {@link com.briridor.virtuososdk.client.drm.ILicenseManager} implementation to store and acquire the licence key
     * @param optionalParams   Optional keyed parameters to apply to the session.
     * @param eventLooper      The looper applied to opened sessions, or null.
     * @param eventHandler     A handler to use when delivering events to listener, or null.
     * @param eventListener    An optional listener for drm session events.
     * @throws UnsupportedDrmException if the specified DRM scheme is not supported.
     */
    private VirtuosoDrmSessionManager(Context context, UUID uuid, ILicenseManager licenseManager, HashMap<String, String> optionalParams,
                                      Looper eventLooper, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        this.uuid = uuid;
        this.options = optionalParams;
        this.licenseManager = licenseManager;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.context = context;
        this.looper = eventLooper;
        try {
            mediaDrm = new MediaDrm(uuid);
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(1, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(2, e);
        }

    }

    /**
     * Returns whether the init data carries data for this manager's scheme and the scheme is supported.
     */
    public boolean canOpen(IDrmInitData drmInitData) {
        IDrmInitData.SchemeInitData schemeInitData = drmInitData.get(uuid);
        if (schemeInitData == null || schemeInitData.data == null) {
            CnCLogger.Log.d("Media does not support uuid: "+uuid);
            return false;
        }
        return MediaCrypto.isCryptoSchemeSupported(uuid);
    }

    /**
     * The operations performed are in the following order:
     * <p></p>
     * <em>a)</em> - Restore known offline keys.
     * <em>b)</em> - If an online key fetch is required, create the session and call {@link #onKeyResponse(String, byte[], Exception)} from the {@link KeyFetcher}.
     */
    public IVirtuosoDrmSession<MediaCrypto> open(IDrmInitData drmInitData) {
        // The count is bumped before anything can fail, so a session whose open threw still
        // counts; close() must be called for every open() or fetchers and the provisioner are
        // never torn down.
        openSessionCount++;
        // Sessions with identical scheme data share one key: the Base64 of the request atom data,
        // so they share offline keys and one fetch.
        String sessionKey = getSessionKey(drmInitData);
        if(!keySessionDataMap.containsKey(sessionKey)) {
            KeySessionData offlineData = new KeySessionData(sessionKey, drmInitData);
            keySessionDataMap.put(sessionKey, offlineData);
        }
        VirtuosoDrmSession openedSession = null;
        try {
            CnCLogger.Log.i("+++Creating MediaCrypto");
            SessionId sessionId = SessionId.from(mediaDrm.openSession());
            MediaCrypto mediaCrypto = new MediaCrypto(uuid, sessionId.asBytes());
            openedSession = new VirtuosoDrmSession(sessionKey, sessionId, mediaDrm, mediaCrypto, this);
            if(looper != null) {
                openedSession.setLooper(looper);
            }
            Map<Integer, VirtuosoDrmSession> drmSessionMap = sessionsByKeySessionId.get(sessionKey);
            if(drmSessionMap == null) {
                drmSessionMap = new ConcurrentHashMap<Integer, VirtuosoDrmSession>();
                sessionsByKeySessionId.put(sessionKey, drmSessionMap);
            }
            boolean assignedKey = false;
            int innerId = 0;
            // Picks the lowest free slot for this key; with slots 0 and 2 in use the new session
            // gets 1. Freed slots are reused after close().
            while (!assignedKey) {
                if(!drmSessionMap.containsKey(innerId)) {
                    openedSession.setInternalId(innerId);
                    drmSessionMap.put(innerId, openedSession);
                    assignedKey = true;
                }
                innerId++;
            }
            // Runs only once the session is registered in the map, since a fetch response looks
            // sessions up by key and would otherwise skip this one.
            restoreOrFetchKeys(sessionKey, openedSession);
        } catch (NotProvisionedException e) {
            // Provisioning completes through onProvisioned(), which retries sessions in state 2 or
            // 3; openedSession stays null here, so the caller gets no session.
            getProvisioner().requestProvisioning();
        } catch (Exception ex) {
            notifyError(ex);
        }
        // Null when opening failed; the error has gone to the listener or provisioning was
        // requested.
        return openedSession;

    }

    /**
     * Releases the given session. Once no sessions remain open, all key fetchers and the
     * provisioner are closed.
     */
    public void close(IVirtuosoDrmSession sessionManager) {
        VirtuosoDrmSession session = (VirtuosoDrmSession) sessionManager;
        String sessionId = session.getId();
        int innerId = session.getInternalId();

        // Released before the maps are updated; the slot and, when it was the last one for this
        // key, the key data are then dropped.
        session.release();

        Map<Integer, VirtuosoDrmSession> drmSessionMap = sessionsByKeySessionId.get(sessionId);
        if(drmSessionMap!=null) {
            drmSessionMap.remove(Integer.valueOf(innerId));
            if(drmSessionMap.size()==0) {
                sessionsByKeySessionId.remove(sessionId);
                keySessionDataMap.remove(sessionId);
            }
        }
        openSessionCount--;
        // Once no sessions remain, every fetcher is closed whatever its ref count, so a late
        // onKeyResponse finds no ref and releaseFetcher does nothing.
        if(openSessionCount<=0) {
            if (fetcherRefs.size()>0) {
                for (KeyFetcherRef ref : fetcherRefs.values()) {
                    ref.fetcher.close();
                }
            }
            fetcherRefs.clear();
            if (provisioner != null) {
                provisioner.close();
                provisioner = null;
            }
            keySessionDataMap.clear();
        }
    }

    /**
     * @see KeyFetcher.KeyResponseHandler
     */
    @Override
    synchronized public void onKeyResponse(String cacheId, byte[] keys, Exception ex) {
        if (ex != null) {
            // Failed to restore or acquire keys for any session.
            for (Map<Integer, VirtuosoDrmSession> sessions : sessionsByKeySessionId.values()) {
                for(VirtuosoDrmSession drmSession : sessions.values()) {
                    // Trigger a retry on open session managers.
                    drmSession.setState(0);
                }
            }
            notifyError(ex);
        } else {
            // Assume readiness if restore is successful.
            KeySetId keySetId = KeySetId.from(keys);
            KeySessionData sessionData = keySessionDataMap.get(cacheId);
            if (sessionData != null) {
                sessionData.setOfflineKeySetId(keySetId);
            }
            // Attempt to restore keys on all sessions with matching cacheIds. Notify readiness if any are successful.
            Map<Integer, VirtuosoDrmSession> sessions = sessionsByKeySessionId.get(cacheId);
            // If the sessions for this id were closed while the fetch ran, the response is dropped
            // but the fetcher is still released below.
            if(sessionData!=null && sessions!=null && sessions.size()>0) {
                for (VirtuosoDrmSession session : sessions.values()) {
                    if (restoreKeys(cacheId, session, keySetId)) {
                        // Fires once per session that restored, so the listener may see several
                        // loads for one fetch.
                        notifyKeysLoaded(cacheId);
                    } else {
                        CnCLogger.Log.w("Failed to restore keys after fetching");
                        session.setState(0);
                        notifyError(new Exception("Cannot restore keys. License renew failed."));
                    }
                }
            } else {
                CnCLogger.Log.w("Received keyfetcher response for missing cache id.");
            }
        }
        // Reduce ref count on the fetcher instance.
        if(cacheId!=null) {
            releaseFetcher(cacheId);
            pendingFetchIds.remove(cacheId);
        }
    }

    /**
     * @see com.briridor.virtuososdk.drm.KeyFetcher.KeyResponseHandler
     */
    @Override
    public void onProvisioned() {
        if(provisioner!=null) {
            provisioner.close();
            provisioner = null;
        }
        // Attempt to obtain keys for sessions in state 2 or 3.
        for (String drmInitDataId : sessionsByKeySessionId.keySet()) {
            // Only sessions still waiting for keys (state 2 or 3) are retried; a failure drops
            // that session to state 0 instead of stopping the loop.
            for (VirtuosoDrmSession session : sessionsByKeySessionId.get(drmInitDataId).values()) {
                if (session.getState() == 3 || session.getState() == 2) {
                    try {
                        restoreOrFetchKeys(drmInitDataId, session);
                    } catch (Exception e) {
                        CnCLogger.Log.e("Could not fetch keys after provisioning", e);
                        session.setState(0);
                    }
                }
            }
        }
    }

    private synchronized void notifyKeysLoaded(final String cache_id) {
        if(eventHandler !=null && eventListener !=null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmKeysLoaded();
                }
            });
        }
    }

    /**
     * Builds the KeyFetcher.RequestObject.
     */
    private KeyFetcher.RequestObject buildRequestObject(IDrmInitData drmInitData) {
        IDrmInitData.SchemeInitData schemeInitData = drmInitData.get(uuid);
        if (schemeInitData == null || schemeInitData.data == null) {
            throw new IllegalStateException("Media does not support uuid: " + uuid);
        } else {
            byte[] mAtomData = schemeInitData.data;
            // Below API 21 the session key and request use only the Widevine part of the pssh
            // atom; if parsing gives null the whole atom data is used.
            if (Util.SDK_INT < 21) {
                // Below API 21, extract the Widevine specific data from the pssh atom
                CnCLogger.Log.i("+++Android version<21, Reading pssh header");
                byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(schemeInitData.data, UUIDS.WIDEVINE_UUID);
                if (psshData != null) {
                    mAtomData = psshData;
                }
            }
            return new KeyFetcher.RequestObject(mAtomData, schemeInitData.mimeType);
        }
    }


    private String getSessionKey(IDrmInitData drm_data) {
        KeyFetcher.RequestObject obj = buildRequestObject(drm_data);
        String ret = null;
        if (obj != null) {
            ret = Base64.encodeToString(obj.mAtomData, Base64.NO_WRAP);
        }
        // Throws if the scheme data is missing, because buildRequestObject throws first; obj is
        // never null here.
        CnCLogger.Log.d("Atom Data { " + new String(obj.mAtomData) + ", " + ret);
        return ret;
    }

    private void handleKeyExpiry(VirtuosoDrmSession session) throws Exception{
        // Only a session in state 4 starts a renewal; any other state means a load is already
        // under way.
        if(session.getState() != 4) {
            CnCLogger.Log.d("Keys expired. Still loading keys");
            return;
        }
        session.setState(3);
        String drmInitDataId = session.getId();
        KeySessionData sessionData = keySessionDataMap.get(drmInitDataId);
        CnCLogger.Log.d("Keys expired. Removing and requesting new for:"+drmInitDataId);
        // assuming the keys have expires remove them and request again.
        licenseManager.removeKey(context, drmInitDataId);
        // This fetch does not add the id to pendingFetchIds, so an EVENT_KEY_REQUIRED arriving
        // meanwhile can start a second fetch for the same id.
        KeyFetcher fetcher = acquireFetcher(sessionData.getId());
        fetcher.drmInitData(sessionData.drmInitData);

    }

    private synchronized void restoreOrFetchKeys(String sessionKey, VirtuosoDrmSession session) throws Exception {
        // While a fetch for this key is outstanding, later sessions skip restoring and wait for
        // onKeyResponse, which restores every session under the key.
        if(pendingFetchIds.contains(sessionKey)) {
            // A performance tweak to avoid pausing for load when already restoring keys.
            CnCLogger.Log.d("Skipping restore on license, awaiting fetch existing fetch");
            return;
        }
        // Offline keys are tried first; a network fetch starts only when no usable key set exists
        // or it needs renewal.
        if(restoreOfflineKeys(sessionKey, session)) {
            notifyKeysLoaded(sessionKey);
            return;
        }
        if(!pendingFetchIds.contains(sessionKey)) {
            pendingFetchIds.add(sessionKey);
            KeySessionData sessionData = keySessionDataMap.get(sessionKey);
            KeyFetcher fetcher = acquireFetcher(sessionData.getId());
            fetcher.drmInitData(sessionData.drmInitData);
        }
    }

    private KeyFetcher.SessionProvisioner getProvisioner() {
        if (provisioner == null) {
            provisioner = new KeyFetcher.SessionProvisioner(context, mediaDrm, this);
        }
        return provisioner;
    }

    /**
     * Fetchers are shared per cache id; every acquire must be matched by one releaseFetcher, and
     * the fetcher closes when the count reaches zero.
     */
    private KeyFetcher acquireFetcher(String cacheId) throws Exception{
        synchronized (fetcherRefs) {
            KeyFetcher fetcher;
            KeyFetcherRef ref = fetcherRefs.get(cacheId);
            if (ref != null) {
                fetcher = ref.fetcher;
                ref.refCount.incrementAndGet();
            } else {
                fetcher = new KeyFetcher(context, uuid, licenseManager, this, options);
                ref = new KeyFetcherRef();
                ref.refCount.incrementAndGet();
                ref.fetcher = fetcher;
                fetcherRefs.put(cacheId, ref);
            }
            return fetcher;
        }
    }

    private void releaseFetcher(String cacheId) {
        synchronized (fetcherRefs) {
            KeyFetcherRef ref = fetcherRefs.get(cacheId);
            // The decrement is taken only when a ref exists, so an extra release for an unknown id
            // is ignored.
            if (ref != null && ref.refCount.decrementAndGet() == 0) {
                ref.fetcher.close();
                fetcherRefs.remove(cacheId);
            }
        }
    }

    /**
     * Same as restoreOfflineKeys but uses the key set id just fetched, without checking the
     * license manager; a null id leaves the session in state 3.
     */
    private boolean restoreKeys(String cacheId, VirtuosoDrmSession session, KeySetId offlineKeySetId) {
        KeySessionData sessionData = keySessionDataMap.get(cacheId);
        if(offlineKeySetId != null) {
            try {
                session.restoreKeys(offlineKeySetId);
                sessionData.markLoaded();
                sessionData.copyRenewalParams(session.queryKeyStatus());
            } catch (IllegalStateException e) {
                CnCLogger.Log.e("restoring keys caught "+e.getClass().getSimpleName()+" with "+e.getMessage()+" - will try to fetch", e);
                sessionData.clearLoadedMark();
                session.setState(0);
                return false;
            }
            // A restore that succeeded but reports renewal due still returns false and leaves the
            // session in state 3 for a new fetch.
            if(sessionData.needsRenewal()) {
                CnCLogger.Log.d("Should Attempt to Renew License");
                session.setState(3);
                return false;
            }
            return true;
        } else {
            session.setState(3);
            return false;
        }
    }

    private synchronized boolean restoreOfflineKeys(String cacheId, VirtuosoDrmSession session) {
        KeySessionData sessionData = keySessionDataMap.get(cacheId);
        KeySetId offlineKeySetId = sessionData.getOfflineKeySetId();
        // The cached key set id is used unless it is missing or renewal is due; then the license
        // manager's stored key is read again.
        if( offlineKeySetId == null || sessionData.needsRenewal()) {
            offlineKeySetId = KeySetId.from(licenseManager.getKey(context, cacheId));
        }
        if(offlineKeySetId != null) {
            try {
                session.restoreKeys(offlineKeySetId);
                sessionData.markLoaded();
                sessionData.copyRenewalParams(session.queryKeyStatus());
            } catch (IllegalStateException e) {
                CnCLogger.Log.e("restoring keys caught "+e.getClass().getSimpleName()+" with "+e.getMessage()+" - will try to fetch", e);
                sessionData.clearLoadedMark();
                session.setState(0);
                return false;
            }
            if(sessionData.needsRenewal()) {
                CnCLogger.Log.d("Should Attempt to Renew License");
                session.setState(3);
                return false;
            }
            // Cached only after a restore that needs no renewal, so later sessions with this key
            // skip the license manager.
            sessionData.setOfflineKeySetId(offlineKeySetId);
            return true;
        } else {
            session.setState(3);
            return false;
        }
    }

    private void notifyError(final Exception error) {
        if(eventHandler !=null && eventListener !=null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmSessionManagerError(error);
                }
            });
        }
    }

    protected static class MediaDrmHandler extends Handler {

        private final VirtuosoDrmSession session;
        private final VirtuosoDrmSessionManager manager;

        MediaDrmHandler(Looper looper, VirtuosoDrmSessionManager manager, VirtuosoDrmSession session) {
            super(looper);
            this.manager = manager;
            this.session = session;
        }

        @Override
        public void handleMessage(Message msg) {
            // Events that arrive once every session is closed are ignored, so no fetch starts on a
            // manager that has torn down its fetchers.
            if(manager.openSessionCount==0) {
                return;
            }
            try {
                CnCLogger.Log.d("MediaDrmHandler event:" + msg.what);
                switch (msg.what) {
                    case MediaDrm.EVENT_PROVISION_REQUIRED:
                        CnCLogger.Log.d("MediaDrmHandler EVENT_PROVISION_REQUIRED");
                        // State 3 marks the session for a retry in onProvisioned().
                        session.setState(3);
                        break;
                    case MediaDrm.EVENT_KEY_REQUIRED:
                        CnCLogger.Log.d("MediaDrmHandler EVENT_KEY_REQUIRED");
                        manager.restoreOrFetchKeys(session.getId(), session);
                        break;
                    case MediaDrm.EVENT_KEY_EXPIRED:
                        CnCLogger.Log.d("MediaDrmHandler EVENT_KEY_EXPIRED");
                        try {
                            manager.handleKeyExpiry(session);
                        } catch (Exception e) {
                            CnCLogger.Log.e("Caught Exception from onExpiry()", e);
                            // A failed renewal reaches the listener as KeysExpiredException; the
                            // cause is only logged.
                            manager.notifyError(new KeysExpiredException());
                        }
                        break;
                }
            } catch (Exception e) {
                manager.notifyError(e);
            }
        }
    }

    public final String getPropertyString(String propertyName) {
        return mediaDrm.getPropertyString(propertyName);
    }

    public final void setPropertyString(String propertyName, String value) {
        mediaDrm.setPropertyString(propertyName, value);
    }

    public final byte[] getPropertyByteArray(String propertyName) {
        return mediaDrm.getPropertyByteArray(propertyName);
    }

    public final void setPropertyByteArray(String propertyName, byte[] value) {
        mediaDrm.setPropertyByteArray(propertyName, value);
    }

}
