/*
 * Stores the backplane settings row for one authority, reading it through a cache that the base
 * PersistedSettings loads and writing it through a staging map. Setters only put values into
 * pendingValues and return this so calls can be chained. Nothing reaches storage until save or
 * persist. At that point each staged value is compared with the loaded one, unchanged entries are
 * dropped, changes to limits and license data become a FLAGS bitmask, and the remaining values are
 * persisted and announced in a BACKPLANE_UPDATED broadcast. Getters call ensureLoaded and fall
 * back to fixed defaults. hasValidSession combines stored status, license verification and offline
 * time, and writes back a corrected status.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.IBackplaneSettings;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.IInternalBackplaneSettings;
import com.briridor.virtuososdk.internal.interfaces.IPersistable;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Internal class use for accessing settings relating to the Backplane.
 * <p><p>
 * Use this class when registering a device with a Backplane, or adjusting settings relating to a device's
 * use of a backplane once it has been registered.  Modified settings are held as pending values until saved;
 * on save, pending values equal to the stored ones are dropped and the rest are persisted and broadcast.
 */
public class BackplaneSettings extends PersistedSettings implements IInternalBackplaneSettings {

    /**
     * Shared instance held softly, so the garbage collector may reclaim it under memory pressure;
     * the next getInstance call then builds and loads a fresh one.
     */
    private static SoftReference<BackplaneSettings> instance;

    /**
     * Read from the manifest once, when the instance is built. The inherited context is already
     * set at this point because field initializers run after the super constructor.
     * getBackplaneFeatureDisabled returns this value, not the stored BACKPLANE_DISABLED column.
     */
    private boolean backplaneFeatureDisabled = CommonUtil.getBackplaneIsDisabledInManifest(context);

    /**
     * Builds the Uri for the backplane table given an authority string.
     * @param authority The identifer base string use for the authority.
     * @return The Uri for the backplane values.
     */
    static final Uri buildBackplaneUri(String authority) {
        return Uri.parse("content://" + authority + "/backplane");
    }
    
    /**
     * Acquire an instance of the class for accessing the backplane settings.
     * <p><p>
     * Ideally clients should hold on to a reference to this class to reduce the costs of object
     * allocation/garbage collection.
     * @param context the Context to use to access settings.
     * @param authority a string to use to determine the authority to retrieve settings for.
     * @return an instance of {@link BackplaneSettings} class.
     */
    public static BackplaneSettings getInstance(Context context, String authority) {
        // Reuses the softly held instance if it is still alive. The authority argument therefore
        // only matters when a new instance has to be built.
        BackplaneSettings ret = null;
        if (instance != null) {
            ret = instance.get();
        }
        // A null result means no instance was ever made or the soft reference was cleared, so a
        // new one is created and cached.
        if (ret == null) {
            ret = new BackplaneSettings(context, authority);
            instance = new SoftReference<BackplaneSettings>(ret);
        }
        return ret;
    }

    /**
     * Private constructor called by the {@link #getInstance(Context, String)} method.
     */
    private BackplaneSettings(Context context, String authority) {
        // The base class keeps context and authority; the authority is later available as key,
        // which authority() returns and the broadcast action is prefixed with.
        super(context, authority);
    }

    /**
     * Pruning must happen before broadcasting: computeChangedFlags removes pending entries equal
     * to stored values, and broadcastUpdate only persists and broadcasts when something is still
     * pending.
     */
    @Override
    public synchronized IInternalBackplaneSettings save() {
        int diff = computeChangedFlags();
        broadcastUpdate(diff);
        return this;
    }

    /**
     * Reloads cached values from storage through the base class. Pending, unsaved values are not
     * touched here.
     */
    @Override
    public IBackplaneSettings refresh() {
        loadValues();
        return this;
    }

    /**
     * A null URL and a URL whose string form is empty are both staged as an explicit SQL null,
     * which clears the stored URL on save rather than leaving it unchanged.
     */
    @Override
    public synchronized IInternalBackplaneSettings setURL(URL url) {
        String urlStr = null;
        if (url != null){
            urlStr = url.toString();
        }
        if (TextUtils.isEmpty(urlStr)){
            urlStr = null;
        }
        if (urlStr != null) {
            pendingValues.put(Columns.BASE_URL, urlStr);
        }
        else {
            pendingValues.putNull(Columns.BASE_URL);
        }
        return this;
    }

    /**
     * An empty or null key is staged as null, so saving clears the stored key; the same pattern is
     * used by the private key, user id and external id setters.
     */
    @Override
    public synchronized IInternalBackplaneSettings setPublicKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            pendingValues.put(Columns.PUBLIC_KEY, key);
        } else {
            pendingValues.putNull(Columns.PUBLIC_KEY);
        }
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setPrivateKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            pendingValues.put(Columns.PRIVATE_KEY, key);
        } else {
            pendingValues.putNull(Columns.PRIVATE_KEY);
        }
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            pendingValues.put(Columns.DEVICE_USER_ID, userId);
        } else {
            pendingValues.putNull(Columns.DEVICE_USER_ID);
        }
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setExternalDeviceId(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            pendingValues.put(Columns.DEVICE_ID_EXTERNAL, deviceId);
        } else {
            pendingValues.putNull(Columns.DEVICE_ID_EXTERNAL);
        }
        return this;
    }

    /**
     * An empty nickname falls back to the currently loaded device id, matching setDefaults, where
     * the nickname starts equal to the device id.
     */
    @Override
    public synchronized IInternalBackplaneSettings setDeviceNickname(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            pendingValues.put(Columns.DEVICE_NICKAME, nickname);
        } else {
            pendingValues.put(Columns.DEVICE_NICKAME, getDeviceId());
        }
        return this;
    }

    /**
     * A negative limit is stored as Long.MAX_VALUE, meaning unlimited. For example,
     * setMaxDownloadsPerAccount(-1) stores Long.MAX_VALUE, and getMaxDownloadsPerAccount maps it
     * back to -1.
     */
    @Override
    public synchronized IInternalBackplaneSettings setMaxDownloadsPerAccount(long maxDownloads) {
        if (maxDownloads < 0) {
            maxDownloads = Long.MAX_VALUE;
        }
        pendingValues.put(Columns.MAX_ACCOUNT_DOWNLOADS, maxDownloads);
        return this;
    }

    /**
     * Same negative-to-unlimited mapping as the account limit, applied to per-asset downloads.
     */
    @Override
    public synchronized IInternalBackplaneSettings setMaxDownloadsPerAsset(long maxDownloads) {
        if (maxDownloads < 0) {
            maxDownloads = Long.MAX_VALUE;
        }
        pendingValues.put(Columns.MAX_ASSET_DOWNLOADS, maxDownloads);
        return this;
    }

    /**
     * Same negative-to-unlimited mapping, applied to copies per asset.
     */
    @Override
    public synchronized IInternalBackplaneSettings setMaxCopiesPerAsset(long maxCopies) {
        if (maxCopies < 0) {
            maxCopies = Long.MAX_VALUE;
        }
        pendingValues.put(Columns.MAX_ASSET_COPIES, maxCopies);
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setDownloadEnabled(boolean enabled) {
        // Booleans are stored as integers 1 or 0; getDownloadEnabled treats only 1 as true.
        pendingValues.put(Columns.DEVICE_IS_DOWNLOAD_ENABLED, enabled ? 1 : 0);
        return this;
    }
    
    @Override
    public synchronized IInternalBackplaneSettings setDeviceId(String deviceId) {
        // Unlike the other string setters, an empty device id is rejected with an exception rather
        // than being stored as null.
        if (TextUtils.isEmpty(deviceId)) {
            throw new IllegalArgumentException("device id cannot be empty.");
        }
        pendingValues.put(Columns.DEVICE_ID, deviceId);
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setMDD(long quota) {
        pendingValues.put(Columns.MDD, quota);
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setMOFF(long offlineRequired) {
        pendingValues.put(Columns.MOFF, offlineRequired);
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setEAD(long expiry) {
        pendingValues.put(Columns.EAD, expiry);
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setEAP(long expiry) {
        pendingValues.put(Columns.EAP, expiry);
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setMPD(long max) {
        pendingValues.put(Columns.MAX_PERMITTED_DOWNLOADS, max);
        return this;
    }
    
    @Override
    public synchronized IInternalBackplaneSettings setUsedDownloadQouta(long max) {
        pendingValues.put(Columns.USED_DOWNLOAD_ENABLED_DEVICE_QUOTA, max);
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setLastAuthentication(long time) {
        // If the startup time is not set yet, set it now.
        if (getStartupTime() <= 0) {
            setStartupTime();
        }
        // The staged startup time from the branch above and this timestamp are saved together in
        // the next save call.
        pendingValues.put(Columns.LAST_AUTHENTICATION, time);
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setAuthenticationStatus(int status) {
        pendingValues.put(Columns.AUTHENTICATION_STATUS, status);
        return this;
    }

    @Override
    public synchronized IInternalBackplaneSettings setDevicePushToken(String token) {
        // Null or empty clears the stored token on save.
        if(TextUtils.isEmpty(token)) {
            pendingValues.putNull(Columns.DEVICE_NOTIFICATION_TOKEN);
        } else {
            pendingValues.put(Columns.DEVICE_NOTIFICATION_TOKEN, token);
        }
        return this;
    }

    /**
     * Stages a null token and saves at once, so the change is persisted and broadcast in a single
     * call.
     */
    public synchronized void resetDevicePushToken() {
        setDevicePushToken(null).save();
    }

    @Override
    public synchronized IInternalBackplaneSettings setApplicationVersion(int appVersion) {
        pendingValues.put(Columns.APPLICATION_VERSION, appVersion);
        return this;
    }
    
    @Override
    public synchronized IInternalBackplaneSettings setLicenseKey(String key) {
        if(TextUtils.isEmpty(key)) {
            pendingValues.putNull(Columns.LICENSE_KEY);
        } else {
            pendingValues.put(Columns.LICENSE_KEY, key);
        }
        return this;
    }
    
    @Override
    public synchronized IInternalBackplaneSettings setLicenseSignature(String key) {
        if(TextUtils.isEmpty(key)) {
            pendingValues.putNull(Columns.LICENSE_SIGNATURE);
        } else {
            pendingValues.put(Columns.LICENSE_SIGNATURE, key);
        }
        return this;
    }
    
    @Override
    public synchronized IInternalBackplaneSettings setRequirePermissionWhenQueued(boolean on) {
        pendingValues.put(Columns.REQUIRE_PERMISSION_ON_QUEUED, on ? 1 : 0);
        return this;
    }

    @Override
    public synchronized String getLicenseKey() {
        if (ensureLoaded()) {
            // Returns null both when the column holds null and when the cache could not be loaded.
            return cachedValues.getAsString(Columns.LICENSE_KEY);
        }
        return null;
    }

    @Override
    public synchronized String getLicenseSignature() {
        if (ensureLoaded()) {
            return cachedValues.getAsString(Columns.LICENSE_SIGNATURE);
        }
        return null;
    }

    @Override
    public synchronized int getApplicationVersion() {
        if (ensureLoaded()) {
            // When the cache is not available, 0 is returned, which differs from the -1 that
            // setDefaults stores.
            return cachedValues.getAsInteger(Columns.APPLICATION_VERSION);
        }
        return 0;
    }

    @Override
    public synchronized String getDevicePushToken() {
        if (ensureLoaded()) {
            return cachedValues.getAsString(Columns.DEVICE_NOTIFICATION_TOKEN);
        }
        return null;
    }

    //Backplane disabled comes from the manifest.
    @Override
    public synchronized boolean getBackplaneFeatureDisabled() {
        // Comes from the field read from the manifest at construction, so it does not need the
        // cache to be loaded.
        return backplaneFeatureDisabled;
    }

    @Override
    public boolean getRequirePermissionWhenQueued() {
        if (ensureLoaded()) {
            // Only a stored value of exactly 1 counts as true; this method is not synchronized,
            // unlike most getters here.
            return cachedValues.getAsInteger(Columns.REQUIRE_PERMISSION_ON_QUEUED) == 1;
        }
        return false;
    }
    
    @Override
    public synchronized URL getURL() {
        String str = null;
        if (ensureLoaded()) {
            str = cachedValues.getAsString(Columns.BASE_URL);
        }
        // A stored string that does not parse as a URL is logged at debug level and yields null,
        // the same result as no URL.
        if (!TextUtils.isEmpty(str)){
            try {
                return new URL(str);
            } catch (MalformedURLException e) {
                CnCLogger.Log.d("This exception has been gracefully handled.  Logging here for tracking purposes.", e);
            }
        }
        return null;
    }

    @Override
    public synchronized String getUserId() {
        if (ensureLoaded()) {
            return cachedValues.getAsString(Columns.DEVICE_USER_ID);
        }
        return null;
    }

    @Override
    public synchronized String getExternalDeviceId() {
        if (ensureLoaded()) {
            return cachedValues.getAsString(Columns.DEVICE_ID_EXTERNAL);
        }
        return null;
    }

    @Override
    public synchronized String getDeviceNickname() {
        if (ensureLoaded()) {
            return cachedValues.getAsString(Columns.DEVICE_NICKAME);
        }
        return null;
    }

    @Override
    public synchronized String getPublicKey() {
        if (ensureLoaded()) {
            return cachedValues.getAsString(Columns.PUBLIC_KEY);
        }
        return null;
    }

    @Override
    public synchronized String getPrivateKey() {
        if (ensureLoaded()) {
            return cachedValues.getAsString(Columns.PRIVATE_KEY);
        }
        return null;
    }

    @Override
    public synchronized boolean getDownloadEnabled() {
        // When loading fails, the answer comes from the manifest flag, the same source setDefaults
        // uses for this column.
        if (ensureLoaded()) {
            return cachedValues.getAsInteger(Columns.DEVICE_IS_DOWNLOAD_ENABLED) == 1;
        } else {
            return CommonUtil.getBackplaneIsDisabledInManifest(context);
        }
    }

    @Override
    public synchronized String getDeviceId() {
        if (ensureLoaded()) {
            return cachedValues.getAsString(Columns.DEVICE_ID);
        }
        return null;
    }

    @Override
    public synchronized int getUsedDownloadQuota() {
        if (ensureLoaded()) {
            return cachedValues.getAsInteger(Columns.USED_DOWNLOAD_ENABLED_DEVICE_QUOTA);
        }
        // The fallback -1 matches the default stored by setDefaults for the used quota.
        return -1;
    }

    @Override
    public synchronized long getLastAuthentication() {
        if (ensureLoaded()) {
            return cachedValues.getAsLong(Columns.LAST_AUTHENTICATION);
        }
        // The fallback -1 matches the setDefaults value, and is what
        // getBackplaneAuthenticationStatus and hasValidSession treat as never authenticated.
        return -1;
    }

    @Override
    public synchronized long getMaxDevicesAllowedForDownload() {
        if (ensureLoaded()) {
            return cachedValues.getAsLong(Columns.MDD);
        }
        return -1;
    }

    @Override
    public synchronized long getMaxOffline() {
        // The fallback -1 matches the default; hasValidSession only applies an offline limit when
        // this is greater than 0.
        if (ensureLoaded()) {
            return cachedValues.getAsLong(Columns.MOFF);
        }
        return -1;
    }

    @Override
    public synchronized long getExpiryAfterDownload() {
        if (ensureLoaded()) {
            // Long.MAX_VALUE, the default staged by setDefaults, stands for no expiry; the same
            // holds for expiry after play.
            return cachedValues.getAsLong(Columns.EAD);
        }
        return Long.MAX_VALUE;
    }

    @Override
    public synchronized long getExpiryAfterPlay() {
        if (ensureLoaded()) {
            return cachedValues.getAsLong(Columns.EAP); 
        }
        return Long.MAX_VALUE;
    }

    @Override
    public synchronized long getMaxPermittedDownloads() {
        if (ensureLoaded()) {
            return cachedValues.getAsLong(Columns.MAX_PERMITTED_DOWNLOADS);
        }
        // The fallback 100 matches the default that setDefaults stages.
        return 100;
    }

    @Override
    public synchronized long getMaxDownloadsPerAccount() {
        // Converts the internal unlimited marker to the public -1. For example, stored
        // Long.MAX_VALUE returns -1, and stored 5 returns 5.
        long ret = getMDA();
        if (ret == Long.MAX_VALUE) {
            return -1;
        }
        return ret;
    }

    @Override
    public synchronized long getMaxDownloadsPerAsset() {
        long ret = getMAD();
        if (ret == Long.MAX_VALUE) {
            return -1;
        }
        return ret;
    }

    @Override
    public synchronized long getMaxCopiesPerAsset() {
        long ret = getMAC();
        if (ret == Long.MAX_VALUE) {
            return -1;
        }
        return ret;
    }

    @Override
    public synchronized int getAuthenticationStatus() {
        // Negative stored statuses are reported as 0, so callers see only values from 0 upward.
        int ret = getBackplaneAuthenticationStatus();
        if (ret < 0) {
            ret = 0;
        }
        return ret;
    }

    @Override
    public Context context() {
        return context;
    }

    @Override
    public String authority() {
        // key is the authority the instance was built with.
        return key;
    }

    /**
     * Raw stored value, where Long.MAX_VALUE means unlimited. computeChangedFlags and
     * checkDownloadPermission compare against this raw form, not the -1 form.
     */
    @Override
    public synchronized long getMDA() {
        if (ensureLoaded()) {
            return cachedValues.getAsLong(Columns.MAX_ACCOUNT_DOWNLOADS);
        }
        return Long.MAX_VALUE;
    }

    @Override
    public synchronized long getMAD() {
        if (ensureLoaded()) {
            return cachedValues.getAsLong(Columns.MAX_ASSET_DOWNLOADS);
        }
        return Long.MAX_VALUE;
    }

    @Override
    public synchronized long getMAC() {
        if (ensureLoaded()) {
            return cachedValues.getAsLong(Columns.MAX_ASSET_COPIES);
        }
        return Long.MAX_VALUE;
    }

    @Override
    public synchronized boolean checkDownloadPermission() {
        // True as soon as any one of the three limits is finite. For example, MDA=5 with MAD and
        // MAC unlimited gives true; all three at Long.MAX_VALUE gives false.
        return (getMDA() < Long.MAX_VALUE) || (getMAD() < Long.MAX_VALUE) || (getMAC() < Long.MAX_VALUE);
    }

    @Override
    public IInternalBackplaneSettings setStartupTime() {
        VirtuosoClock c = VirtuosoClock.getInstance(context, key);
        // Startup time is recorded in seconds from the SDK clock, reloaded if needed, rather than
        // from the device wall clock.
        pendingValues.put(Columns.STARTUP_TIME, c.reloadIfNeeded().timeInSeconds());
        return this;
    }

    @Override
    public IInternalBackplaneSettings resetStartupTime() {
        // 0 counts as unset, so the next setLastAuthentication records a new startup time.
        pendingValues.put(Columns.STARTUP_TIME, 0);
        return this;
    }

    @Override
    public long getStartupTime() {
        if (ensureLoaded()) {
            // Not synchronized, unlike most getters; the fallback 0 is the same value used to mean
            // unset.
            return cachedValues.getAsLong(Columns.STARTUP_TIME);
        }
        return 0;
    }

    @Override
    public synchronized int getBackplaneAuthenticationStatus() {
        // Starts at 0 so that a failed load reports not registered.
        int backplaneRegistrationStatus = 0;
        if (ensureLoaded()) {
            backplaneRegistrationStatus = cachedValues.getAsInteger(Columns.AUTHENTICATION_STATUS);
        }
        // an invalid license status (3) without any authentication counts as not registered (0)
        if ((backplaneRegistrationStatus == 3) && (getLastAuthentication() <= 0)) {
            backplaneRegistrationStatus = 0;
        }

        return backplaneRegistrationStatus;
    }

    /**
     * Only statuses of 1 or above are re-checked. Status 3 with no last authentication has already
     * been turned into 0 by getBackplaneAuthenticationStatus, so it returns false without
     * verifying.
     */
    @Override
    public synchronized boolean hasValidSession() {
        // status 1: authenticated, 2: offline too long, 3: invalid license
        boolean ret = getAuthenticationStatus() >= 1;
        if (ret) {
            long lastAuth = getLastAuthentication();
            long maxOffline = getMaxOffline();
            // Current time is taken in seconds from the device wall clock, to match the seconds
            // stored in LAST_AUTHENTICATION.
            long now = System.currentTimeMillis() / 1000;

            // The verifier checks this instance's license data against the registry for the same
            // authority.
            CommonUtil.LicenseVerifier licenseVerifier = new CommonUtil.LicenseVerifier(this, RegistryInstance.getInstance(context.getContentResolver(), key));

            // A license error takes precedence over the offline check. The status is saved only
            // when it actually changes, which avoids repeated writes and broadcasts on every call.
            if (licenseVerifier.verify().getLicenseState().getError() != 0) {
                if (3 != getAuthenticationStatus()) {
                    setAuthenticationStatus(3).save();
                }
                ret = false;
            } else if (maxOffline > 0 && now > (lastAuth + maxOffline)) {
                if (2 != getAuthenticationStatus()) {
                    setAuthenticationStatus(2).save();
                }
                ret = false;
            } else {
                // A session previously marked 2 or 3 is restored to 1 here once both checks pass.
                if (1 != getAuthenticationStatus()) {
                    setAuthenticationStatus(1).save();
                }
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void persist() {
        // Persisting goes through the same prune, persist and broadcast path as save.
        save();
    }

    @Override
    public synchronized IPersistable reset() {
        // Only stages the default values; they reach storage on the next save and are pruned there
        // like any other change.
        setDefaults();
        return this;
    }

    @Override
    Uri getContentUri(String authority) {
        return buildBackplaneUri(authority);
    }

    @Override
    String[] getProjection() {
        return Columns.getColumnNames();
    }
    
    @Override
    void initialize() {
        // Initialization loads stored values into the cache through refresh.
        refresh();
    }
    
    @Override
    synchronized void setDefaults() {
        //configure default values
        pendingValues.put(Columns.MDD, -1);
        pendingValues.put(Columns.MOFF, (long) -1);
        pendingValues.put(Columns.EAP, Long.MAX_VALUE);
        pendingValues.put(Columns.EAD, Long.MAX_VALUE);
        // Download enablement starts from the manifest flag, read again here rather than taken
        // from the field.
        pendingValues.put(Columns.DEVICE_IS_DOWNLOAD_ENABLED, CommonUtil.getBackplaneIsDisabledInManifest(context) ? 1 : 0);
        pendingValues.put(Columns.USED_DOWNLOAD_ENABLED_DEVICE_QUOTA, -1);
        // The device id comes from a helper that returns an existing uid or creates one. The
        // nickname below reuses it, so both start out equal.
        String deviceID = CommonUtil.DeviceUidUtils.getOrSetUid(context);
        pendingValues.put(Columns.DEVICE_ID, deviceID);
        pendingValues.putNull(Columns.DEVICE_USER_ID);
        pendingValues.put(Columns.DEVICE_NICKAME, deviceID);
        pendingValues.putNull(Columns.DEVICE_ID_EXTERNAL);
        pendingValues.putNull(Columns.DEVICE_NOTIFICATION_TOKEN);
        pendingValues.put(Columns.AUTHENTICATION_STATUS, 0);
        pendingValues.put(Columns.LAST_AUTHENTICATION, (long) -1);
        pendingValues.putNull(Columns.PUBLIC_KEY);
        pendingValues.putNull(Columns.PRIVATE_KEY);
        pendingValues.putNull(Columns.BASE_URL);
        // The stored column is reset to 0, but getBackplaneFeatureDisabled reports the manifest
        // value instead.
        pendingValues.put(Columns.BACKPLANE_DISABLED, 0);
        pendingValues.put(Columns.APPLICATION_VERSION, -1);
        pendingValues.putNull(Columns.GCM_SENDER_ID);
        pendingValues.put(Columns.MAX_PERMITTED_DOWNLOADS, 100);
        pendingValues.put(Columns.MAX_ACCOUNT_DOWNLOADS, Long.MAX_VALUE);
        pendingValues.put(Columns.MAX_ASSET_DOWNLOADS, Long.MAX_VALUE);
        pendingValues.put(Columns.MAX_ASSET_COPIES, Long.MAX_VALUE);
        pendingValues.put(Columns.STARTUP_TIME, 0);
        pendingValues.putNull(Columns.LICENSE_KEY);
        pendingValues.putNull(Columns.LICENSE_SIGNATURE);
        pendingValues.put(Columns.REQUIRE_PERMISSION_ON_QUEUED, 0);
    }
    
    //callable if we have successfully authenticated the client so that we
    //can update the last authentication time
    public synchronized void setAuthenticated() {
        // Stamps the authentication time from the SDK clock and sets status 1 in one save. Through
        // setLastAuthentication, this also records the startup time if none is set.
        long now = VirtuosoClock.getInstance(context, key).reloadIfNeeded().timeInSeconds();
        setLastAuthentication(now).setAuthenticationStatus(1).save();
    }
    
    public synchronized void setAuthenticatedWithInvalidLicense() {
        long now = VirtuosoClock.getInstance(context, key).reloadIfNeeded().timeInSeconds();
        // Same as setAuthenticated but records status 3. Because last authentication becomes
        // positive, getBackplaneAuthenticationStatus then keeps the 3 instead of turning it into
        // 0.
        setLastAuthentication(now).setAuthenticationStatus(3).save();
    }
    
    public synchronized IInternalBackplaneSettings setInvalidLicense() {
        // Saves status 3 without touching last authentication. If none was ever recorded, the
        // status is still read back as 0.
        return setAuthenticationStatus(3).save();
    }
    
    /**
     * Compares each pending column with the currently loaded value through the getters, so the
     * cache must reflect storage for the comparison to be meaningful. Pending entries found equal
     * are removed, so they are not rewritten. Limit, expiry, download and license changes add
     * FLAGS bits to the returned mask.
     */
    private synchronized int computeChangedFlags() {
        int flags = 0;
        // MDD is staged as an int by setDefaults; getAsLong converts it so the comparison is
        // numeric.
        if (pendingValues.containsKey(Columns.MDD)) {
            if (pendingValues.getAsLong(Columns.MDD) != getMaxDevicesAllowedForDownload()) {
                flags |= FLAGS.MDD;
            } else {
                pendingValues.remove(Columns.MDD);
            }
        }
        if (pendingValues.containsKey(Columns.MOFF)) {
            if (pendingValues.getAsLong(Columns.MOFF) != getMaxOffline()) {
                flags |= FLAGS.MOFF;
            } else {
                pendingValues.remove(Columns.MOFF);
            }
        }
        // Example: stored MDA 5 and pending 10 set MDA and MDA_INCREASED. Pending Long.MAX_VALUE
        // over 5 also counts as an increase, because unlimited is the largest value.
        if (pendingValues.containsKey(Columns.MAX_ACCOUNT_DOWNLOADS)) {
            long value = getMDA();
            long pendingVal = pendingValues.getAsLong(Columns.MAX_ACCOUNT_DOWNLOADS);
            if (pendingVal != value) {
                if (pendingVal > value) {
                    flags |= FLAGS.MDA_INCREASED;
                }
                flags |= FLAGS.MDA;
            } else {
                pendingValues.remove(Columns.MAX_ACCOUNT_DOWNLOADS);
            }
        }

        if (pendingValues.containsKey(Columns.MAX_ASSET_DOWNLOADS)) {
            long value = getMAD();
            long pendingVal = pendingValues.getAsLong(Columns.MAX_ASSET_DOWNLOADS);
            if (pendingVal != value) {
                if (pendingVal > value) {
                    flags |= FLAGS.MAD_INCREASED;
                }
                flags |= FLAGS.MAD;
            } else {
                pendingValues.remove(Columns.MAX_ASSET_DOWNLOADS);
            }
        }

        if (pendingValues.containsKey(Columns.MAX_ASSET_COPIES)) {
            long value = getMAC();
            long pendingVal = pendingValues.getAsLong(Columns.MAX_ASSET_COPIES);
            if (pendingVal != value) {
                if (pendingVal > value) {
                    flags |= FLAGS.MAC_INCREASED;
                }
                flags |= FLAGS.MAC;
            }
        } else {
            pendingValues.remove(Columns.MAX_ASSET_COPIES);
        }

        if (pendingValues.containsKey(Columns.EAD)) {
            if (pendingValues.getAsLong(Columns.EAD) != getExpiryAfterDownload()) {
                flags |= FLAGS.EAD;
            } else {
                pendingValues.remove(Columns.EAD);
            }
        }
        if (pendingValues.containsKey(Columns.EAP)) {
            if (pendingValues.getAsLong(Columns.EAP) != getExpiryAfterPlay()) {
                flags |= FLAGS.EAP;
            } else {
                pendingValues.remove(Columns.EAP);
            }
        }
        if (pendingValues.containsKey(Columns.MAX_PERMITTED_DOWNLOADS)) {
            if (pendingValues.getAsLong(Columns.MAX_PERMITTED_DOWNLOADS) != getMaxPermittedDownloads()) {
                flags |= FLAGS.MPD;
            } else {
                pendingValues.remove(Columns.MAX_PERMITTED_DOWNLOADS);
            }
        }
        // A startup time change is persisted but sets no flag; an equal value is simply dropped.
        if (pendingValues.containsKey(Columns.STARTUP_TIME)) {
            if (pendingValues.getAsLong(Columns.STARTUP_TIME) == getStartupTime()) {
                pendingValues.remove(Columns.STARTUP_TIME);
            }
        }
        if (pendingValues.containsKey(Columns.DEVICE_IS_DOWNLOAD_ENABLED)) {
            // The pending integer is compared with the loaded boolean converted back to 1 or 0.
            if (pendingValues.getAsInteger(Columns.DEVICE_IS_DOWNLOAD_ENABLED) != (getDownloadEnabled() ? 1 : 0)) {
                flags |= FLAGS.DOWNLOAD_ENABLED;
            } else {
                pendingValues.remove(Columns.DEVICE_IS_DOWNLOAD_ENABLED);
            }
        }
        if (pendingValues.containsKey(Columns.LICENSE_SIGNATURE)) {
            String value = pendingValues.getAsString(Columns.LICENSE_SIGNATURE);
            String current = getLicenseSignature();
            // Null-aware inequality: a change from null to a value, from a value to null, or
            // between different strings sets LICENSE_UPDATED. The key check below sets the same
            // bit.
            if ((value == null && current != null) || (value != null && current == null) || (value != null && current != null && !value.equals(current))) {
                flags |= FLAGS.LICENSE_UPDATED;
            } else {
                pendingValues.remove(Columns.LICENSE_SIGNATURE);
            }
        }
        if (pendingValues.containsKey(Columns.LICENSE_KEY)) {
            String value = pendingValues.getAsString(Columns.LICENSE_KEY);
            String current = getLicenseKey();
            if ((value == null && current != null) || (value != null && current == null) || (value != null && current != null && !value.equals(current))) {
                flags |= FLAGS.LICENSE_UPDATED;
            } else {
                pendingValues.remove(Columns.LICENSE_KEY);
            }
        }
        if (pendingValues.containsKey(Columns.AUTHENTICATION_STATUS)) {
            // The pending status is compared with the clamped public status, so a stored negative
            // value counts as 0 here.
            if (pendingValues.getAsInteger(Columns.AUTHENTICATION_STATUS) == getAuthenticationStatus()) {
                pendingValues.remove(Columns.AUTHENTICATION_STATUS);
            }
        }

        if (pendingValues.containsKey(Columns.BACKPLANE_DISABLED)) {
            // Compared against the manifest-derived field rather than the stored column.
            if (pendingValues.getAsInteger(Columns.BACKPLANE_DISABLED) == (getBackplaneFeatureDisabled() ? 1 : 0)) {
                pendingValues.remove(Columns.BACKPLANE_DISABLED);
            }
        }
        if (pendingValues.containsKey(Columns.BASE_URL)) {
            URL  url = getURL();
            if (url != null && pendingValues.getAsString(Columns.BASE_URL) == getURL().toString()) {
                pendingValues.remove(Columns.BASE_URL);
            }
        }
        if (pendingValues.containsKey(Columns.DEVICE_ID)) {
            if (pendingValues.getAsString(Columns.DEVICE_ID) == getDeviceId()) {
                pendingValues.remove(Columns.DEVICE_ID);
            }
        }
        if (pendingValues.containsKey(Columns.USED_DOWNLOAD_ENABLED_DEVICE_QUOTA)) {
            if (pendingValues.getAsInteger(Columns.USED_DOWNLOAD_ENABLED_DEVICE_QUOTA) == getUsedDownloadQuota()) {
                pendingValues.remove(Columns.USED_DOWNLOAD_ENABLED_DEVICE_QUOTA);
            }
        }
        if (pendingValues.containsKey(Columns.DEVICE_ID_EXTERNAL)) {
            if (pendingValues.getAsString(Columns.DEVICE_ID_EXTERNAL) == getExternalDeviceId()) {
                pendingValues.remove(Columns.DEVICE_ID_EXTERNAL);
            }
        }
        if (pendingValues.containsKey(Columns.DEVICE_USER_ID)) {
            if (pendingValues.getAsString(Columns.DEVICE_USER_ID) == getUserId()) {
                pendingValues.remove(Columns.DEVICE_USER_ID);
            }
        }
        if (pendingValues.containsKey(Columns.DEVICE_USER_ID)) {
            String value = pendingValues.getAsString(Columns.DEVICE_USER_ID);
            String current = getUserId();
            // Both null, or equal strings, count as unchanged, so the pending user id is dropped.
            if ((value == null && current == null) || (value != null && current != null && value.equals(current))) {
                pendingValues.remove(Columns.DEVICE_USER_ID);
            } 
        }
        if (pendingValues.containsKey(Columns.DEVICE_NICKAME)) {
            if (pendingValues.getAsString(Columns.DEVICE_NICKAME) == getDeviceNickname()) {
                pendingValues.remove(Columns.DEVICE_NICKAME);
            }
        }
        if (pendingValues.containsKey(Columns.DEVICE_NOTIFICATION_TOKEN)) {
             if (pendingValues.getAsString(Columns.DEVICE_NOTIFICATION_TOKEN) == getDevicePushToken()) {
                 pendingValues.remove(Columns.DEVICE_NOTIFICATION_TOKEN);
             }
        }

        if (pendingValues.containsKey(Columns.LAST_AUTHENTICATION)) {
            if (pendingValues.getAsLong(Columns.LAST_AUTHENTICATION) == getLastAuthentication()) {
                pendingValues.remove(Columns.LAST_AUTHENTICATION);
            }
        }

        if (pendingValues.containsKey(Columns.PUBLIC_KEY)) {
            if (pendingValues.getAsString(Columns.PUBLIC_KEY) == getPublicKey()) {
                pendingValues.remove(Columns.PUBLIC_KEY);
            }
        }

        if (pendingValues.containsKey(Columns.PRIVATE_KEY)) {
            if (pendingValues.getAsString(Columns.PRIVATE_KEY) == getPrivateKey()) {
                pendingValues.remove(Columns.PRIVATE_KEY);
            }
        }

        if (pendingValues.containsKey(Columns.APPLICATION_VERSION)) {
            if (pendingValues.getAsInteger(Columns.APPLICATION_VERSION) == getApplicationVersion()) {
                pendingValues.remove(Columns.APPLICATION_VERSION);
            }
        }
        if (pendingValues.containsKey(Columns.REQUIRE_PERMISSION_ON_QUEUED)) {
            // Parsed as (pending == 1) != current, comparing two booleans; a difference sets
            // REQUIRE_PERMISSION_ON_QUEUED.
            if (pendingValues.getAsInteger(Columns.REQUIRE_PERMISSION_ON_QUEUED) == 1 != getRequirePermissionWhenQueued()) {
                flags |= FLAGS.REQUIRE_PERMISSION_ON_QUEUED;
            }
        } else {
            pendingValues.remove(Columns.REQUIRE_PERMISSION_ON_QUEUED);
        }
        // The mask can be 0 while values are still pending, for example when only the startup time
        // or push token changed; they are still persisted.
        return flags;
    }
    
    private synchronized void broadcastUpdate(int flags) {
        // With nothing left after pruning, nothing is persisted and no broadcast is sent.
        if (pendingValues.size() > 0) {
            try {
                persistValues(context);
                // inform anyone that may be interested that an update has happened
                Bundle bundle = new Bundle();
                // Extras carry the authority and the change mask, so receivers can tell which
                // settings row changed and test individual FLAGS bits.
                bundle.putString("com.briridor.virtuososdk.client.pckg", key);
                bundle.putInt("flags", flags);
                // The action is prefixed with the authority, so for authority "x" it is
                // x.virtuoso.intent.action.BACKPLANE_UPDATED, addressed to the client and service
                // message receivers.
                CommonUtil.Broadcasts.sendBroadcast(key + ".virtuoso.intent.action.BACKPLANE_UPDATED", bundle,
                        VirtuosoContentBox.ClientMessageReceiver.class, VirtuosoService.ServiceMessageReceiver.class);
            } catch (Exception e) {
                // Failures in persisting or broadcasting are only logged; save still returns
                // normally, so callers get no signal that the write failed.
                CnCLogger.Log.e("persist exception: ", e);
            }
        }
    }

    /**
     * Column names shared by the projection, the pending map and the cached values; each key used
     * by the setters must be one of these for the loaded row to contain it.
     */
    public static final class Columns {
        private Columns() {}

        public static final String _ID = "_id";
        /** Maximum Devices allowed for download.  Defaults to -1. */
        public static final String MDD = "backplaneMdd";
        /** Maximum offline time allows is long.  A value of 0 or less disables the offline limit. */
        public static final String MOFF = "backplaneMoff";
        /** Expire assets after last playback. */
        public static final String EAP = "backplaneEap";
        /** Expire assets after download. */
        public static final String EAD = "backplaneEad";
        /** Used to indicate this device is enabled to download (1) or not (0). */
        public static final String DEVICE_IS_DOWNLOAD_ENABLED = "download_enabled";
        /**
         * Used download quota of the device; defaults to -1 in setDefaults.
         */
        public static final String USED_DOWNLOAD_ENABLED_DEVICE_QUOTA = "backplaneUsedMdd";
        /** Backplane device ID. */
        public static final String DEVICE_ID = "backplaneDevice";
        /** Optional external device identifier used in the backplane. */
        public static final String DEVICE_ID_EXTERNAL = "backplaneExternalDevice";
        /** User ID is an optional user identifier used in the backplance. */
        public static final String DEVICE_USER_ID = "backplaneUser";
        /** Device nickname; defaults to the device ID. */
        public static final String DEVICE_NICKAME = "backplaneNickname";
        /** Push token of the device. */
        public static final String DEVICE_NOTIFICATION_TOKEN = "propertyRegId";
        /** authentication status. */
        public static final String AUTHENTICATION_STATUS = "registration_status";
        /** timestamp of last backplane authentication representing Unix time (seconds). */
        public static final String LAST_AUTHENTICATION = "last_authentication";
        /** public key for authentication with the backplane. */
        public static final String PUBLIC_KEY = "publicKey";
        /** private key for authentication with the backplane. */
        public static final String PRIVATE_KEY = "privateKey";
        /** URL of the backplane. */
        public static final String BASE_URL = "backplaneUrl";
        /** flag indicates if backplane use is enabled/disabled. */
        public static final String BACKPLANE_DISABLED = "disabled";
        /** version of application. */
        public static final String APPLICATION_VERSION = "propertyAppVersion";
        /** Google GCM sender id. */
        public static final String GCM_SENDER_ID = "propertySenderId";
        /** max permitted downloads. Defaults to 100. */
        public static final String MAX_PERMITTED_DOWNLOADS = "backplaneMpd";
        /** Maximum number of downloads available for this account  */
        public static final String MAX_ACCOUNT_DOWNLOADS = "backplaneMda";
        /** Maximum number of downloads of a single asset available for this account  */
        public static final String MAX_ASSET_DOWNLOADS = "backplaneMad";
        /** Maximum number of copies of a single asset available for this account  */
        public static final String MAX_ASSET_COPIES = "backplaneMca";
        /** Start up time of the sdk in seconds. */
        public static final String STARTUP_TIME = "startup_time";
        /** Used to store the license key. */
        public static final String LICENSE_KEY = "licenseKey";
        /** Used to store the signature of the license key. */
        public static final String LICENSE_SIGNATURE = "licenseSig";
        /** Property holding the flag which determines if permission should be asked before moving assets to a queued state. */
        public static final String REQUIRE_PERMISSION_ON_QUEUED = "requirePermisionOnQueued";

        /**
         * @return a string array of all the column names.
         */
        private static final String[] getColumnNames() {
            // Used as the projection when loading, so a column left out of this array would not
            // appear in cachedValues.
            String[] colNames = { _ID, MDD,
                                   MOFF, EAP, EAD,
                                   DEVICE_IS_DOWNLOAD_ENABLED, USED_DOWNLOAD_ENABLED_DEVICE_QUOTA,
                                   DEVICE_ID, DEVICE_ID_EXTERNAL, DEVICE_USER_ID, DEVICE_NICKAME, DEVICE_NOTIFICATION_TOKEN,
                                   AUTHENTICATION_STATUS, LAST_AUTHENTICATION, PUBLIC_KEY, PRIVATE_KEY, 
                                   BASE_URL, BACKPLANE_DISABLED, APPLICATION_VERSION, GCM_SENDER_ID,
                                   MAX_PERMITTED_DOWNLOADS, LICENSE_KEY, LICENSE_SIGNATURE, MAX_ACCOUNT_DOWNLOADS, MAX_ASSET_DOWNLOADS, MAX_ASSET_COPIES,
                                   STARTUP_TIME, REQUIRE_PERMISSION_ON_QUEUED
                                 };
            return colNames;
        }
    }

    /**
     * Bit values combined into the flags extra of the update broadcast; every constant occupies a
     * different bit, so receivers can test each one with a bitwise and.
     */
    public static final class FLAGS {
        private FLAGS(){};

        public static final int MOFF = 1;
        public static final int MDD = 1 << 1;
        public static final int EAP = 1 << 2;
        public static final int EAD = 1 << 3;
        public static final int MPD = 1 << 4;
        public static final int DOWNLOAD_ENABLED = 1 << 5;
        public static final int MDA = 1 << 6;
        public static final int MAD = 1 << 7;
        /**
         * MAC uses bit 9 and REQUIRE_PERMISSION_ON_QUEUED uses bit 8, so the two do not collide.
         */
        public static final int MAC = 1 << 9;
        public static final int REQUIRE_PERMISSION_ON_QUEUED = 1 << 8;
        public static final int LICENSE_UPDATED = 1 << 23;
        /**
         * MDA is 1 << 6, so this is 1 << 24 and MAD_INCREASED is 1 << 25. For example, an
         * increased account limit gives flags 0x1000040, which is MDA plus MDA_INCREASED.
         */
        public static final int MDA_INCREASED = FLAGS.MDA << 18;
        public static final int MAD_INCREASED = FLAGS.MAD << 18;
        public static final int MAC_INCREASED = 1 << 26;
    }



}
