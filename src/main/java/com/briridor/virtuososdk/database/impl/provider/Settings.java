package com.briridor.virtuososdk.database.impl.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.IInternalSettings;
import com.briridor.virtuososdk.internal.interfaces.IPersistable;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.lang.ref.SoftReference;

/**
 * The client's settings for the engine, kept in the settings table (one row, content://AUTH/settings).
 * <p><p>
 * Changed values are held as pending until {@link #save()}, which writes them and broadcasts
 * SETTING_CHANGED with the {@link Common.SettingFlag} bits of what changed. Storage sizes
 * (headroom, maximum storage, cellular quota) are in MB; the battery threshold is kept as a
 * percentage and handed out as a fraction.
 */
public class Settings extends PersistedSettings implements IInternalSettings {

    /**
     * Under memory pressure the instance can be collected. The next getInstance then builds a new
     * one, and pending values not yet saved are lost.
     */
    private static SoftReference<Settings> instance;

    static final Uri buildSettingsUri(String authority) {
        return Uri.parse("content://" + authority + "/settings");
    }

    /**
     * The context and authority are used only when a new instance is built. While one lives, later
     * arguments are ignored.
     */
    public static Settings getInstance(Context context, String authority) {
        Settings ret = null;
        if (instance != null) {
            ret = instance.get();
        }
        if (ret == null) {
            ret = new Settings(context, authority);
            instance = new SoftReference<Settings>(ret);
        }
        return ret;
    }

    private Settings(Context context, String authority) {
        super(context, authority);
    }

    /** Default values. */
    static final int DEFAULT_PROGRESS_PERCENT = 1;
    static final long DEFAULT_PROGRESS_TIME = -1;
    static final int DEFAULT_PROGRESS_SEGMENT = -1;
    static final int DEFAULT_MAX_CONNECTIONS = 0;
    static final int DEFAULT_SUBS_MAX_EPISODES = 5;
    static final int DEFAULT_SUBS_MAX_BITRATE = Integer.MAX_VALUE;
    /**
     * The only value setCellularDataQuota stores for a negative quota.
     */
    static final long DEFAULT_CELL_QUOTA = -1;
    /**
     * Also what setMaxStorageAllowed stores for a negative limit.
     */
    static final long DEFAULT_MAX_STORAGE = 0;
    static final int DEFAULT_BATTERY_THRESHOLD = 0;
    static final int DEFAULT_SEGMENT_ERRORS = 0;
    static final int DEFAULT_SEGMENT_ERROR_CODE = 200;

    @Override
    Uri getContentUri(String authority) {
        return buildSettingsUri(authority);
    }

    @Override
    String[] getProjection() {
        return Columns.ALL;
    }

    @Override
    void initialize() {
        loadValues();
    }

    /**
     * Only stages values; nothing is stored until save(). Every column but _id gets a value here.
     */
    @Override
    synchronized void setDefaults() {
        pendingValues.put(Columns.CONN_TIMEOUT, Common.DEFAULT_HTTP_CONNECTION_TIMEOUT);
        pendingValues.put(Columns.SOCKET_TIMEOUT, Common.DEFAULT_HTTP_SOCKET_TIMEOUT);
        pendingValues.put(Columns.PROGRESS_PERCENT, DEFAULT_PROGRESS_PERCENT);
        pendingValues.put(Columns.PROGRESS_TIME, DEFAULT_PROGRESS_TIME);
        pendingValues.put(Columns.PROGRESS_SEGMENT, DEFAULT_PROGRESS_SEGMENT);
        pendingValues.put(Columns.PAUSE_NOTIFICATIONS, 1);
        pendingValues.put(Columns.MAX_CONNECTIONS, DEFAULT_MAX_CONNECTIONS);
        pendingValues.put(Columns.SUBS_MAX_EPISODES, DEFAULT_SUBS_MAX_EPISODES);
        pendingValues.put(Columns.SUBS_MAX_BITRATE, DEFAULT_SUBS_MAX_BITRATE);
        pendingValues.put(Columns.SUBS_CAN_DELETE, 0);
        pendingValues.putNull(Columns.HTTP_HEADERS);
        pendingValues.putNull(Columns.AUDIO_CODECS);
        pendingValues.put(Columns.HEADROOM, ISettings.MINIMUM_HEADROOM);
        pendingValues.put(Columns.DESTINATION_PATH, "");
        pendingValues.put(Columns.CELL_QUOTA, DEFAULT_CELL_QUOTA);
        // Seconds since the epoch, as resetCellularDataQuotaStart stores it, so a reset also
        // starts a new quota period.
        pendingValues.put(Columns.CELL_QUOTA_START, System.currentTimeMillis() / 1000);
        pendingValues.put(Columns.MAX_STORAGE, DEFAULT_MAX_STORAGE);
        pendingValues.put(Columns.BATTERY_THRESHOLD, DEFAULT_BATTERY_THRESHOLD);
        pendingValues.put(Columns.SEGMENT_ERRORS, DEFAULT_SEGMENT_ERRORS);
        pendingValues.put(Columns.SEGMENT_ERROR_CODE, DEFAULT_SEGMENT_ERROR_CODE);
        pendingValues.put(Columns.THROTTLE, 1);
        pendingValues.put(Columns.ALWAYS_REQUEST_PERMISSION, 0);
        pendingValues.put(Columns.EXTERNAL_LOCK, 0);
    }

    @Override
    public void persist() {
        save();
    }

    /**
     * The broadcast sent by this save names only settings whose default differs from the stored
     * value.
     */
    @Override
    public synchronized IPersistable reset() {
        setDefaults();
        save();
        return this;
    }

    @Override
    public ISettings refresh() {
        loadValues();
        return this;
    }

    /**
     * Writes the pending values and tells the engine and the client which settings changed.
     */
    @Override
    public synchronized ISettings save() {
        // Loads the stored row first, so the comparison below sees current values.
        ensureLoaded();
        int flags = 0;
        for (String column : pendingValues.keySet()) {
            Object pending = pendingValues.get(column);
            Object current = cachedValues.get(column);
            // Compared as text so that an Integer and a Long of equal value, such as pending 5 and
            // stored 5L, raise no flag. A null pending value flags only a column that was not
            // null.
            if (pending == null ? current != null : (current == null || !pending.toString().equals(current.toString()))) {
                flags |= Columns.flagOf(column);
            }
        }
        // Nothing staged means no write and no broadcast.
        if (pendingValues.size() == 0) {
            return this;
        }
        // Written even when every value matches; only the broadcast depends on the flags.
        persistValues(context);
        if (flags != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("com.briridor.virtuososdk.client.pckg", key);
            bundle.putInt("flags", flags);
            try {
                // A failed broadcast is only logged; the values are already stored.
                CommonUtil.Broadcasts.sendBroadcast(key + ".virtuoso.intent.action.SETTING_CHANGED", bundle,
                        VirtuosoContentBox.ClientMessageReceiver.class, VirtuosoService.ServiceMessageReceiver.class);
            } catch (Exception e) {
                CnCLogger.Log.e("settings broadcast exception: ", e);
            }
        }
        return this;
    }

    // Reads: pending values are not seen until saved.

    private synchronized long getLong(String column, long defaultValue) {
        // Falls back to the default when nothing could be loaded or the column is null.
        if (ensureLoaded()) {
            Long v = cachedValues.getAsLong(column);
            if (v != null) {
                return v;
            }
        }
        return defaultValue;
    }

    private int getInt(String column, int defaultValue) {
        // The cast keeps the low 32 bits, so a stored value outside the int range comes back
        // wrapped.
        return (int) getLong(column, defaultValue);
    }

    private synchronized String getString(String column) {
        return ensureLoaded() ? cachedValues.getAsString(column) : null;
    }

    /**
     * Integer and Long values stay numeric. Any other value is staged as its toString(), and null
     * stages an SQL NULL.
     */
    private synchronized Settings put(String column, Object value) {
        if (value == null) {
            pendingValues.putNull(column);
        } else if (value instanceof Integer) {
            pendingValues.put(column, (Integer) value);
        } else if (value instanceof Long) {
            pendingValues.put(column, (Long) value);
        } else {
            pendingValues.put(column, value.toString());
        }
        return this;
    }

    @Override
    public ISettings setHTTPConnectionTimeout(int timeout) {
        // A negative timeout becomes the default; 0 is kept as given.
        return put(Columns.CONN_TIMEOUT, timeout < 0 ? Common.DEFAULT_HTTP_CONNECTION_TIMEOUT : timeout);
    }

    @Override
    public ISettings setHTTPSocketTimeout(int timeout) {
        return put(Columns.SOCKET_TIMEOUT, timeout < 0 ? Common.DEFAULT_HTTP_SOCKET_TIMEOUT : timeout);
    }

    @Override
    public ISettings setProgressUpdateByPercent(int percent) {
        // Clamped to 1..100: 0 gives 1 and 250 gives 100.
        return put(Columns.PROGRESS_PERCENT, Math.max(1, Math.min(100, percent)));
    }

    @Override
    public ISettings setProgressUpdateByTime(long time) {
        return put(Columns.PROGRESS_TIME, time);
    }

    @Override
    public ISettings setProgressUpdatesPerSegment(int coalesceInterval) {
        return put(Columns.PROGRESS_SEGMENT, coalesceInterval);
    }

    @Override
    public ISettings setRemoveNotificationOnPause(boolean remove) {
        return put(Columns.PAUSE_NOTIFICATIONS, remove ? 1 : 0);
    }

    @Override
    public ISettings setMaxDownloadConnections(int maxDownloadConnections) {
        return put(Columns.MAX_CONNECTIONS, maxDownloadConnections);
    }

    @Override
    public ISettings setMaxAssetsForSubscriptions(int maxAssetsForSubscriptions) {
        return put(Columns.SUBS_MAX_EPISODES, maxAssetsForSubscriptions);
    }

    @Override
    public ISettings setMaxBitrateForSubscriptions(int maxBitrateForSubscriptions) {
        return put(Columns.SUBS_MAX_BITRATE, maxBitrateForSubscriptions);
    }

    @Override
    public ISettings setGlobalRequestHeaders(Bundle headers) {
        // Null clears the column. Otherwise the headers are stored as JSON under the key
        // "headers", the same key the getter reads.
        return put(Columns.HTTP_HEADERS, headers == null ? null : CommonUtil.bundleToJsonString(headers, "headers"));
    }

    @Override
    public ISettings setAudioCodecsToDownload(String[] codecList) {
        // Null and empty arrays both stage NULL, so the getter gives null, never an empty array. A
        // codec name containing a comma would come back split in two.
        return put(Columns.AUDIO_CODECS, codecList == null || codecList.length == 0 ? null : TextUtils.join(",", codecList));
    }

    @Override
    public ISettings setHeadroom(long headroom) {
        // Never below MINIMUM_HEADROOM; a smaller value stores the minimum.
        return put(Columns.HEADROOM, Math.max(ISettings.MINIMUM_HEADROOM, headroom));
    }

    @Override
    public ISettings setDestinationPath(String destinationPath) {
        return put(Columns.DESTINATION_PATH, destinationPath == null ? "" : destinationPath);
    }

    @Override
    public ISettings setCellularDataQuota(long quota) {
        // Every negative quota is stored as -1, so -5 reads back as -1.
        return put(Columns.CELL_QUOTA, quota < 0 ? -1L : quota);
    }

    @Override
    public ISettings setMaxStorageAllowed(long storageMax) {
        // A negative limit stores 0, the default.
        return put(Columns.MAX_STORAGE, storageMax < 0 ? 0L : storageMax);
    }

    @Override
    public ISettings setMaxPermittedSegmentErrors(int maxSegmentErrors) {
        return put(Columns.SEGMENT_ERRORS, maxSegmentErrors);
    }

    @Override
    public ISettings setBatteryThreshold(float batteryThreshold) {
        // Kept as a whole percentage. For example, 0.456 stores 46 and anything above 1 stores
        // 100. A negative value stores -1, which getBatteryThreshold returns as -1f.
        return put(Columns.BATTERY_THRESHOLD, batteryThreshold < 0 ? -1 : Math.round(Math.min(1f, batteryThreshold) * 100));
    }

    @Override
    public ISettings setAlwaysRequestPermission(boolean alwaysRequestPermission) {
        return put(Columns.ALWAYS_REQUEST_PERMISSION, alwaysRequestPermission ? 1 : 0);
    }

    @Override
    public ISettings setAuthenticationErrorAsExternalLock(boolean lockOnExternalError) {
        return put(Columns.EXTERNAL_LOCK, lockOnExternalError ? 1 : 0);
    }

    @Override
    public ISettings setSegmentErrorHttpCode(int segmentErrorCode) {
        return put(Columns.SEGMENT_ERROR_CODE, segmentErrorCode);
    }

    @Override
    public ISettings setCanAutoDeleteForSubscriptions(boolean canAutoDelete) {
        return put(Columns.SUBS_CAN_DELETE, canAutoDelete ? 1 : 0);
    }

    /**
     * Not declared by ISettings, so it returns Settings. Its column raises the literal flag given
     * in Columns.flagOf.
     */
    public Settings setDownloadThrottle(int maxBytes) {
        return put(Columns.THROTTLE, maxBytes);
    }

    @Override
    public ISettings resetHTTPConnectionTimeout() {
        return put(Columns.CONN_TIMEOUT, Common.DEFAULT_HTTP_CONNECTION_TIMEOUT);
    }

    @Override
    public ISettings resetHTTPSocketTimeout() {
        return put(Columns.SOCKET_TIMEOUT, Common.DEFAULT_HTTP_SOCKET_TIMEOUT);
    }

    @Override
    public ISettings resetProgressUpdateByPercent() {
        return put(Columns.PROGRESS_PERCENT, DEFAULT_PROGRESS_PERCENT);
    }

    @Override
    public ISettings resetProgressUpdateByTime() {
        return put(Columns.PROGRESS_TIME, DEFAULT_PROGRESS_TIME);
    }

    @Override
    public ISettings resetProgressUpdatesPerSegment() {
        return put(Columns.PROGRESS_SEGMENT, DEFAULT_PROGRESS_SEGMENT);
    }

    @Override
    public ISettings resetRemoveNotificationOnPause() {
        return put(Columns.PAUSE_NOTIFICATIONS, 1);
    }

    @Override
    public ISettings resetMaxDownloadConnections() {
        return put(Columns.MAX_CONNECTIONS, DEFAULT_MAX_CONNECTIONS);
    }

    @Override
    public ISettings resetMaxAssetsForSubscriptions() {
        return put(Columns.SUBS_MAX_EPISODES, DEFAULT_SUBS_MAX_EPISODES);
    }

    @Override
    public ISettings resetMaxBitrateForSubscriptions() {
        return put(Columns.SUBS_MAX_BITRATE, DEFAULT_SUBS_MAX_BITRATE);
    }

    @Override
    public ISettings resetGlobalRequestHeaders() {
        return put(Columns.HTTP_HEADERS, null);
    }

    @Override
    public ISettings resetAudioCodecsToDownload() {
        return put(Columns.AUDIO_CODECS, null);
    }

    @Override
    public ISettings resetHeadroom() {
        return put(Columns.HEADROOM, ISettings.MINIMUM_HEADROOM);
    }

    @Override
    public ISettings resetDestinationPath() {
        return put(Columns.DESTINATION_PATH, "");
    }

    @Override
    public ISettings resetCellularDataQuota() {
        return put(Columns.CELL_QUOTA, DEFAULT_CELL_QUOTA);
    }

    @Override
    public ISettings resetMaxStorageAllowed() {
        return put(Columns.MAX_STORAGE, DEFAULT_MAX_STORAGE);
    }

    @Override
    public ISettings resetBatteryThreshold() {
        return put(Columns.BATTERY_THRESHOLD, DEFAULT_BATTERY_THRESHOLD);
    }

    @Override
    public ISettings resetCanAutoDeleteForSubscriptions() {
        return put(Columns.SUBS_CAN_DELETE, 0);
    }

    /** Starts a new cellular quota period now. */
    @Override
    public ISettings resetCellularDataQuotaStart() {
        // Seconds since the epoch.
        return put(Columns.CELL_QUOTA_START, System.currentTimeMillis() / 1000);
    }

    @Override
    public int getHTTPConnectionTimeout() {
        return getInt(Columns.CONN_TIMEOUT, Common.DEFAULT_HTTP_CONNECTION_TIMEOUT);
    }

    @Override
    public int getHTTPSocketTimeout() {
        return getInt(Columns.SOCKET_TIMEOUT, Common.DEFAULT_HTTP_SOCKET_TIMEOUT);
    }

    @Override
    public int getProgressUpdateByPercent() {
        return getInt(Columns.PROGRESS_PERCENT, DEFAULT_PROGRESS_PERCENT);
    }

    @Override
    public long getProgressUpdateByTime() {
        return getLong(Columns.PROGRESS_TIME, DEFAULT_PROGRESS_TIME);
    }

    @Override
    public int getProgressUpdatesPerSegment() {
        return getInt(Columns.PROGRESS_SEGMENT, DEFAULT_PROGRESS_SEGMENT);
    }

    @Override
    public boolean getRemoveNotificationOnPause() {
        // Only a stored 1 reads as true; any other value reads as false. The other boolean getters
        // work the same way.
        return getInt(Columns.PAUSE_NOTIFICATIONS, 1) == 1;
    }

    @Override
    public int getMaxDownloadConnections() {
        return getInt(Columns.MAX_CONNECTIONS, DEFAULT_MAX_CONNECTIONS);
    }

    @Override
    public int getMaxAssetsForSubscriptions() {
        return getInt(Columns.SUBS_MAX_EPISODES, DEFAULT_SUBS_MAX_EPISODES);
    }

    @Override
    public int getMaxBitrateForSubscriptions() {
        return getInt(Columns.SUBS_MAX_BITRATE, DEFAULT_SUBS_MAX_BITRATE);
    }

    @Override
    public Bundle getGlobalRequestHeaders() {
        String headers = getString(Columns.HTTP_HEADERS);
        return headers == null ? null : CommonUtil.jsonStringToBundle(headers, "headers");
    }

    @Override
    public String[] getAudioCodecsToDownload() {
        String codecs = getString(Columns.AUDIO_CODECS);
        // Items are trimmed and empty ones dropped, so "a, ,b" gives {"a", "b"}.
        return TextUtils.isEmpty(codecs) ? null : Utility.csvToList(codecs).toArray(new String[0]);
    }

    @Override
    public long getHeadroom() {
        return getLong(Columns.HEADROOM, ISettings.MINIMUM_HEADROOM);
    }

    @Override
    public String getDestinationPath() {
        String path = getString(Columns.DESTINATION_PATH);
        // A null column reads as an empty path, the same value the setter stores for null.
        return path == null ? "" : path;
    }

    @Override
    public long getCellularDataQuota() {
        return getLong(Columns.CELL_QUOTA, DEFAULT_CELL_QUOTA);
    }

    @Override
    public long getCellularDataQuotaStart() {
        // 0 when no start was ever stored.
        return getLong(Columns.CELL_QUOTA_START, 0);
    }

    @Override
    public long getMaxStorageAllowed() {
        return getLong(Columns.MAX_STORAGE, DEFAULT_MAX_STORAGE);
    }

    @Override
    public float getBatteryThreshold() {
        int percent = getBatteryThresholdAsInt();
        // A stored 46 gives 0.46f; any negative value gives -1f.
        return percent < 0 ? -1f : percent / 100f;
    }

    @Override
    public int getBatteryThresholdAsInt() {
        return getInt(Columns.BATTERY_THRESHOLD, DEFAULT_BATTERY_THRESHOLD);
    }

    @Override
    public boolean getCanAutoDeleteForSubscriptions() {
        return getInt(Columns.SUBS_CAN_DELETE, 0) == 1;
    }

    @Override
    public int getSegmentErrorHttpCode() {
        return getInt(Columns.SEGMENT_ERROR_CODE, DEFAULT_SEGMENT_ERROR_CODE);
    }

    @Override
    public int getMaxPermittedSegmentErrors() {
        return getInt(Columns.SEGMENT_ERRORS, DEFAULT_SEGMENT_ERRORS);
    }

    @Override
    public boolean alwaysRequestPermission() {
        return getInt(Columns.ALWAYS_REQUEST_PERMISSION, 0) == 1;
    }

    @Override
    public boolean getAuthenticationErrorAsExternalLock() {
        return getInt(Columns.EXTERNAL_LOCK, 0) == 1;
    }

    @Override
    public int getDownloadThrottle() {
        // The default of 1 matches what setDefaults stages.
        return getInt(Columns.THROTTLE, 1);
    }

    /**
     * Names of the columns of the settings table, and the setting flag each one raises on change.
     */
    static final class Columns {
        private Columns() {}

        static final String BATTERY_THRESHOLD = "batteryThreshold";
        static final String CELL_QUOTA = "cellQuota";
        static final String CELL_QUOTA_START = "cellQuotaStart";
        static final String DESTINATION_PATH = "destinationPath";
        static final String HTTP_HEADERS = "httpHeaders";
        static final String HEADROOM = "headroom";
        static final String CONN_TIMEOUT = "httpConnTimeout";
        static final String SOCKET_TIMEOUT = "httpSocketTimeout";
        static final String MAX_STORAGE = "maxStorage";
        static final String PROGRESS_PERCENT = "progressUpdatePercent";
        static final String PROGRESS_SEGMENT = "progressUpdateSegment";
        static final String PROGRESS_TIME = "progressUpdateTime";
        static final String SUBS_CAN_DELETE = "subsCanDelete";
        static final String SUBS_MAX_BITRATE = "subsMaxBitrate";
        static final String SUBS_MAX_EPISODES = "subsMaxEpisodes";
        static final String SEGMENT_ERRORS = "segsMaxDownloadErrors";
        static final String SEGMENT_ERROR_CODE = "segErrorHttpCode";
        static final String THROTTLE = "throttleDownload";
        static final String ALWAYS_REQUEST_PERMISSION = "alwaysRequestPermission";
        static final String MAX_CONNECTIONS = "maxDownloadConnections";
        static final String AUDIO_CODECS = "audioCodecsToDL";
        static final String PAUSE_NOTIFICATIONS = "pauseNotifications";
        static final String EXTERNAL_LOCK = "externalLock";

        /**
         * The projection used to load the row, with _id first. A new column needs an entry here,
         * in setDefaults and in flagOf.
         */
        static final String[] ALL = {"_id", BATTERY_THRESHOLD, CELL_QUOTA, CELL_QUOTA_START, DESTINATION_PATH,
                HTTP_HEADERS, HEADROOM, CONN_TIMEOUT, SOCKET_TIMEOUT, MAX_STORAGE, PROGRESS_PERCENT, PROGRESS_SEGMENT,
                PROGRESS_TIME, SUBS_CAN_DELETE, SUBS_MAX_BITRATE, SUBS_MAX_EPISODES, SEGMENT_ERRORS, SEGMENT_ERROR_CODE,
                THROTTLE, ALWAYS_REQUEST_PERMISSION, MAX_CONNECTIONS, AUDIO_CODECS, PAUSE_NOTIFICATIONS, EXTERNAL_LOCK};

        /**
         * A column with no case gives 0. It is still saved, but on its own it causes no
         * SETTING_CHANGED broadcast.
         */
        static int flagOf(String column) {
            switch (column) {
                case MAX_STORAGE: return Common.SettingFlag.SETTING_MAX_STORAGE;
                case HEADROOM: return Common.SettingFlag.SETTING_HEADROOM;
                case CELL_QUOTA_START: return Common.SettingFlag.SETTING_QUOTA_START_DATE;
                case CELL_QUOTA: return Common.SettingFlag.SETTING_QUOTA;
                case BATTERY_THRESHOLD: return Common.SettingFlag.SETTING_BATTERY_THRESHOLD;
                case DESTINATION_PATH: return Common.SettingFlag.SETTING_DESTINATION_PATH;
                case PROGRESS_SEGMENT: return Common.SettingFlag.SETTING_SEGMENT_RATE;
                case PROGRESS_PERCENT: return Common.SettingFlag.SETTING_PROGRESS_UPDATE_PERCENT;
                case PROGRESS_TIME: return Common.SettingFlag.SETTING_PROGRESS_UPDATE_TIME;
                case HTTP_HEADERS: return Common.SettingFlag.SETTING_GLOBAL_HTTP_HEADERS;
                case SOCKET_TIMEOUT: return Common.SettingFlag.SETTING_HTTP_SOCKET_TIMEOUT;
                case SEGMENT_ERROR_CODE: return Common.SettingFlag.SETTING_PROXY_HTTP_CODE;
                case SUBS_MAX_EPISODES: return Common.SettingFlag.SETTING_SUBSCRIPTIONS_MAX_EPISODES;
                case SUBS_MAX_BITRATE: return Common.SettingFlag.SETTING_SUBSCRIPTIONS_MAX_BITRATE;
                case SUBS_CAN_DELETE: return Common.SettingFlag.SETTING_SUBSCRIPTIONS_CAN_AUTO_DELETE;
                case CONN_TIMEOUT: return Common.SettingFlag.SETTING_HTTP_CONNECTION_TIMEOUT;
                case SEGMENT_ERRORS: return Common.SettingFlag.SETTING_MAX_SEG_ERRORS;
                case MAX_CONNECTIONS: return Common.SettingFlag.SETTING_MAX_DOWNLOAD_CONNECTIONS;
                case AUDIO_CODECS: return Common.SettingFlag.SETTING_AUDIO_CODECS_TO_DOWNLOAD;
                case PAUSE_NOTIFICATIONS: return Common.SettingFlag.SETTING_NOTIFICATION_ON_PAUSE;
                case ALWAYS_REQUEST_PERMISSION: return Common.SettingFlag.SETTING_ALWAYS_REQUEST_PERMISSION;
                case EXTERNAL_LOCK: return Common.SettingFlag.SETTING_HTTP_401_EXTERNAL_LOCK;
                case THROTTLE: return 0x1000;
                default: return 0;
            }
        }
    }
}
