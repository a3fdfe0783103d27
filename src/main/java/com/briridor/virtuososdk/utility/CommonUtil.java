package com.briridor.virtuososdk.utility;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.briridor.VirtuosoSDK;
import com.briridor.virtuoso.net.security.VSInternalExtension;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.drm.ILicenseManager;
import com.briridor.virtuososdk.client.subscriptions.SubscriptionsService;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.internal.interfaces.IInternalBackplaneSettings;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.monitor.ExternalStorageInfo;
import com.briridor.virtuososdk.service.VirtuosoServiceStarter;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtil {
    public static final class  Broadcasts {

        private Broadcasts() {};

        public static final String ACTION_ENGINE_STATUS_UPDATE =  "virtuoso.intent.action.ENGINE_STATUS_UPDATE";
        public static final String INTENT_SETTING_CHANGED =  "virtuoso.intent.action.SETTING_CHANGED";
        public static final String INTENT_DOWNLOAD_UPDATE =  "virtuoso.intent.action.DOWNLOAD_UPDATE";
        public static final String INTENT_NOTIFICATION_UPDATE =  "virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE";
        public static final String INTENT_SEGMENT_COMPLETE_CALLBACK =  "virtuoso.intent.action.INTENT_SEGMENT_COMPLETE_CALLBACK";
        public static final String ACTION_SERVICE_STARTUP_FAILED = "virtuoso.intent.action.SEVICE_STARTUP_FAILED";
        // Backplane
        public static final String ACTION_BACKPLANE_SYNC_DEVICE = "virtuoso.intent.action.BACKPLANE_SYNC_DEVICE";
        public static final String ACTION_BACKPLANE_SYNC_COMPLETE = "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE";
        public static final String ACTION_BACKPLANE_REMOTE_WIPE = "virtuoso.intent.action.BACKPLANE_REMOTE_WIPE";
        public static final String ACTION_BACKPLANE_REQUEST_FAILURE = "virtuoso.intent.action.BACKPLANE_REQUEST_FAILURE";
        public static final String ACTION_BACKPLANE_UNREGISTRATION_COMPLETE = "virtuoso.intent.action.BACKPLANE_UNREGISTRATION_COMPLETE";
        public static final String ACTION_BACKPLANE_REGISTRATION_COMPLETE = "virtuoso.intent.action.BACKPLANE_REGISTRATION_COMPLETE";
        public static final String ACTION_BACKPLANE_ALREADY_REGISTERED = "virtuoso.intent.action.BACKPLANE_REGISTRATION_ALREADY";
        public static final String ACTION_BACKPLANE_DEVICE_NICKNAME_COMPLETE = "virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE";
        public static final String ACTION_BACKPLANE_DEVICE_UNREGISTERED = "virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED";
        public static final String ACTION_BACKPLANE_VALIDATION_COMPLETE = "virtuoso.intent.action.BACKPLANE_VALIDATION_COMPLETE";
        public static final String ACTION_BACKPLANE_UPDATED = "virtuoso.intent.action.BACKPLANE_UPDATED";
        public static final String ACTION_BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE = "virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE";
        public static final String ACTION_BACKPLANE_DEREGISTER_REQUEST = "virtuoso.intent.action.BACKPLANE_DEREGISTER_REQUEST";
        public static final String ACTION_DEREGISTER_DEVICE_REQUEST = "virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST";
        public static final String ACTION_NAME_CHANGE_REQUEST = "virtuoso.intent.action.NAME_CHANGE_REQUEST";
        public static final String ACTION_ENABLE_DOWNLOAD_REQUEST = "virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST";
        public static final String ACTION_DISABLE_DOWNLOAD_REQUEST = "virtuoso.intent.action.DISABLE_DOWNLOAD_REQUEST";
        public static final String ACTION_REGISTERED_DEVICE = "virtuoso.intent.action.DEVICE_REGISTRATION";
        public static final String ACTION_DEREGISTERED_DEVICE = "virtuoso.intent.action.DEVICE_UNREGISTRATION";
        public static final String ACTION_SUBSCRIPTIONS_SUBSCRIBE = "virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE";
        public static final String ACTION_SUBSCRIPTIONS_SUBSCRIPTIONS = "virtuoso.intent.action._SUBSCRIPTIONS";
        public static final String ACTION_SUBSCRIPTIONS_UNSUBSCRIBE = "virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE";
        public static final String ACTION_SUBSCRIPTIONS_SUBSCRIBE_REQUEST = "virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE_REQUEST";
        public static final String ACTION_SUBSCRIPTIONS_SUBSCRIPTIONS_REQUEST = "virtuoso.intent.action._SUBSCRIPTIONS_REQUEST";
        public static final String ACTION_SUBSCRIPTIONS_UNSUBSCRIBE_REQUEST = "virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE_REQUEST";

        public static final String ACTION_HTTP_SERVER_DOWNLOADED_FILE = "virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE";

        public static final String ACTION_REMOTE_KILL = "virtuoso.intent.action.REMOTE_KILL";
        public static final String ACTION_SERVICE_STARTED = "virtuosos.intent.action.SERVICE_STARTED";

        public static final String ACTION_BACKPLANE_STARTUP_REQUEST = "virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST";

        public static final String ACTION_WIFI_MONITOR_ALARM = "virtuoso.intent.action.WIFI_MONITOR_ALARM";
        public static final String ACTION_RESET_WIFI = "virtuoso.intent.action.WIFI_RESET";
        public static final String ACTION_ASSET_EXPIRED = "virtuoso.intent.action.ASSET_EXPIRED";
        public static final String ACTION_ASSET_DELETED = "virtuoso.intent.action.ASSET_DELETED";
        public static final String ACTION_PROCESS_DEFERRED_SUBSCRIPTIONS = "virtuoso.intent.action.PROCESS_DEFERRED_SUBSCRIPTIONS";
        public static final String ACTION_PROCESS_EXPIRY = "virtuoso.intent.action.ACTION_PROCESS_EXPIRY";

        public static final String ACTION_UNKNOWN_HOST = "virtuoso.intent.action.UNKNOWN_HOST";

        /**
         * Cache of the receiver components of this package, keyed by the filter hash code of the intent.
         */
        private static final ConcurrentHashMap<Integer, Set<ComponentName>> filterComponents = new ConcurrentHashMap<>();
        private static final Object filterLock = new Object();
        /**
         * Sends broadcast to all BroadcastReceivers defined by {@code receiverClasses}.
         * @param action The name of the intent action
         * @param receiverClasses a Class that extends BroadcastReceiver
         */
        @SafeVarargs
        public static void sendBroadcast(String action, Class<? extends BroadcastReceiver>...receiverClasses) {
            sendBroadcast(action, null, receiverClasses);
        }

        /**
         * Sends broadcast to all BroadcastReceivers defined by {@code receiverClasses} using a Bundle of intent extras.
         * @param action The name of the intent action
         * @param extras a Bundle of extra values that the intent will contain
         * @param receiverClasses a Class that extends BroadcastReceiver
         */
        @SafeVarargs
        public static void sendBroadcast(String action, Bundle extras, Class<? extends BroadcastReceiver>...receiverClasses) {
            sendBroadcast(action, extras, null, receiverClasses);
        }

        /**
         * Sends broadcast to all BroadcastReceivers defined by {@code receiverClasses} using a Bundle of intent extras with a specified MIME type. This will send the broadcast requiring a context
         * from {@link CommonUtil#getApplicationContext()}
         * @param action The name of the intent action
         * @param extras a Bundle of extra values that the intent will contain
         * @param type the MIME type of the intent being sent
         * @param receiverClasses a Class that extends BroadcastReceiver
         */
        @SafeVarargs
        public static void sendBroadcast(String action, Bundle extras, String type, Class<? extends BroadcastReceiver>... receiverClasses) {
            sendBroadcast(action, extras, type, false, null, receiverClasses);
        }

        /**
         * Sends broadcast to all BroadcastReceivers defined by {@code receiverClasses} using a Bundle of intent extras and an explicit context
         * @param action The name of the intent action
         * @param extras a Bundle of extra values that the intent will contain
         * @param context The specified context
         * @param receiverClasses a Class that extends BroadcastReceiver
         */
        @SafeVarargs
        public static void sendBroadcastWithContext(String action, Bundle extras, Context context, Class<? extends BroadcastReceiver>...receiverClasses) {
            sendBroadcast(action, extras, null, false, context, receiverClasses);
        }

        /**
         * Sends a local broadcast using the {@link LocalBroadcastManager}. This requires a context from {@link CommonUtil#getApplicationContext()}
         * @param action The name of the intent action
         */
        public static void sendLocalBroadcast(String action) {
            // The cast picks the varargs overload with a single null element. The null element is
            // skipped in the explicit-receiver loop, and local sends never read it anyway.
            sendBroadcast(action, null, null, true, null, (Class<? extends BroadcastReceiver>) null);
        }

        /**
         * Sends a local broadcast using the {@link LocalBroadcastManager} and a Bundle of intent extras.This requires a context from {@link CommonUtil#getApplicationContext()}
         * @param action The name of the intent action
         * @param extras a Bundle of extra values that the intent will contain
         */
        public static void sendLocalBroadcast(String action, Bundle extras) {
            sendBroadcast(action, extras, null, true, null, (Class<? extends BroadcastReceiver>) null);
        }

        /**
         * Sends a local broadcast using the {@link LocalBroadcastManager} and a Bundle of intent extras with a specified MIME type. his requires a context from {@link CommonUtil#getApplicationContext()}
         * @param action The name of the intent action
         * @param extras a Bundle of extra values that the intent will contain
         * @param type the MIME type of the intent being sent
         */
        public static void sendLocalBroadcast(String action, Bundle extras, String type) {
            sendBroadcast(action, extras, type, true, null, (Class<? extends BroadcastReceiver>) null);
        }
        /**
         * Vary commonly used broadcast sending.
         * @param action intent action
         * @param extras toe be added to Intent as extras
         * @param type intent associated type
         * @param local should the broadcast be locally broadcasted
         * @param context the context associated with sending the broadcast. If null the broadcast will be sent with a context from {@link CommonUtil#getApplicationContext()}.
         * @param receiverClasses a Class that extends BroadcastReceiver
         */

        @SafeVarargs
        public static void sendBroadcast(String action, Bundle extras, String type, boolean local, Context context, Class<? extends BroadcastReceiver>... receiverClasses) {
            // A null context falls back to the stored application context. If that was never set,
            // local sends pass null to LocalBroadcastManager and non-local sends only log a
            // warning.
            if (context == null) {
                context = CommonUtil.getApplicationContext();
            }
            /*
             *  Non-local broadcasts are sent as explicit intents to every receiver of this package that matches
             *  the intent, plus any receiver classes given by the caller.
             */
            Intent intent = new Intent();
            intent.setAction(action);
            if(extras != null) {
                intent.putExtras(extras);
            }
            if (type != null) {
                intent.setType(type);
            }

            if (local) {
                // Local broadcasts skip the receiver cache, the explicit classes and the authority
                // extra completely. They reach only receivers registered through
                // LocalBroadcastManager.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                if (context != null) {
                    Set<ComponentName> componentNames = null;
                    // Receivers are cached per intent filter hash. Action, type, data and
                    // categories take part in the hash, but extras do not. Intents that differ
                    // only in extras share one cached receiver set.
                    int hash = intent.filterHashCode();
                    componentNames = filterComponents.get(hash);
                    // This is double-checked lookup. The lock-free get serves cached hits. The
                    // check inside the lock stops two threads from both querying the
                    // PackageManager for the same hash.
                    if( componentNames == null) {
                        String component_pkg = context.getPackageName();
                        synchronized (filterLock) {
                            if(filterComponents.containsKey(hash)) {
                                componentNames = filterComponents.get(hash);
                            } else {
                                componentNames = new HashSet<>();
                                // Only receivers declared in this application's own package are
                                // kept. Each one later gets its own explicit intent, so a receiver
                                // that is not exported by another app is never targeted.
                                List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
                                if (receivers != null) {
                                    for (ResolveInfo resolveInfo : receivers) {
                                        if (resolveInfo.activityInfo.applicationInfo.packageName.equals(component_pkg)) {
                                            componentNames.add(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                                        }
                                    }
                                }
                                // putIfAbsent runs under filterLock, so the set stored here is the
                                // same one that later callers get back.
                                filterComponents.putIfAbsent(hash, componentNames);
                            }
                        }
                    }
                    // and add any explicit components
                    if(receiverClasses != null) {
                        componentNames = new HashSet<>(componentNames);
                        for (int i = 0; i < receiverClasses.length; i++) {
                           if (receiverClasses[i] != null)
                            componentNames.add(new ComponentName(context, receiverClasses[i]));
                        }
                    }
                    // When there are no receivers at all, nothing is sent and only a debug line is
                    // logged. Callers get no signal that the broadcast was dropped.
                    if (componentNames.isEmpty()) {
                        CnCLogger.Log.d("Could not send broadcast for action: " + action + " - no receivers found");
                        return;
                    }
                    // The authority extra is added after the filter hash was taken. So it does not
                    // affect which cached receiver set is used.
                    String authority = CommonUtil.getAuthority(context);
                    if(authority != null) {
                        intent.putExtra(Broadcasts.INTENT_EXTRA_AUTHORITY, authority);
                    }
                    for (ComponentName component : componentNames) {
                        // Each receiver gets its own copy of the intent with an explicit
                        // component. The shared intent is never changed per receiver.
                        context.sendBroadcast( new Intent(intent).setComponent(component));
                    }
                } else {
                    CnCLogger.Log.w(Broadcasts.class.getName(), "Could not send broadcast with null context");
                }
            }
        }
        public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            registerInternal(receiver, filter, false);
        }
        public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            registerInternal(receiver, filter, true);
        }

        public static void unregisterReceiver(BroadcastReceiver receiver) {
            unregisterInternal(receiver, false);
        }
        public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
            unregisterInternal(receiver, true);
        }

        private static void unregisterInternal(BroadcastReceiver receiver, boolean local) {
            Context context = CommonUtil.getApplicationContext();
            if(local) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            } else {
                context.unregisterReceiver(receiver);
            }
        }

        private static void registerInternal(BroadcastReceiver receiver, IntentFilter filter, boolean local) {
            Context context = CommonUtil.getApplicationContext();
            if(local) {
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }

        public static final String CONFIGURE_VIRTUOSO_SERVICE_LOGGING_INTERNAL = "virtuoso.internal.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING";
        public static final String INTENT_START_SERVICE =  "virtuoso.intent.action.START_SERVICE";
        /**
         * Extra carrying the authority, added to the explicit broadcasts sent by {@link #sendBroadcast(String, Bundle, String, boolean, Context, Class...)}.
         */
        public static final String INTENT_EXTRA_AUTHORITY = "virtuoso.intent.extra.AUTHORITY";
    }
    /**
     * Package removed broadcast action.
     */
    public static final String INTENT_PACKAGE_REMOVED =  "android.intent.action.PACKAGE_REMOVED";
    /**
     * Boot completed broadcast action.
     */
    public static final String INTENT_BOOT =  "android.intent.action.BOOT_COMPLETED";
    /**
     * Current backplane license key
     */
    public static final String EXTRA_LICENSE_KEY = "license_key";
    /**
     * Current backplane license signature
     */
    public static final String EXTRA_LICENSE_SIG = "license_signature";
    /**
     * Failure reason
     */
    public static final String EXTRA_FAILURE_REASON = "failure_reason";
    /**
     * Failure reason code
     */
    public static final String EXTRA_FAILURE_REASON_CODE = "failure_reason_code";

    /**
     * A device nick name
     */
    public static final String EXTRA_NICK_NAME = "nickname";	
	/**
	 * A virtuoso file id
	 */
	public static final String EXTRA_FILE_ID = "virtuoso_file_id";	
	/**
	 * A status code for a virtuoso file
	 */
	public static final String EXTRA_FILE_STATUS = "virtuoso_file_status";	
	/**
	 * An engine status code
	 */
	public static final String EXTRA_ENGINE_STATUS = "engineStatus";
	/**
	 * A virtuoso file uuid
	 */
	public static final String EXTRA_FILE_UUID = "virtuoso_file_uuid";	
	/**
	 * A file count
	 */
	public static final String EXTRA_FILE_COUNT = "virtuoso_file_count";	
	/**
	 * A virtuoso file
	 */
	public static final String EXTRA_FILE = "virtuoso_file";	
	/**
	 * A listing of files
	 */
	public static final String EXTRA_FILE_LISTING = "virtuoso_files";
	/**
	 * A Virutoso feed 
	 */
	public static final String EXTRA_FEED = "virtuoso_feed";
    /**
     * A Virtuoso event
     */
    public static final String EXTRA_EVENT = "virtuoso_event";
    /**
     * A file simple collection identifier
     * Used to identify an entire collection
     */
    public static final String EXTRA_FILE_COLLECTION_IDENTIFIER = "virtuoso_collection";
    /**
     * A file simple collection content item
     * Used to identify an individual item in a collection
     */
    public static final String EXTRA_FILE_COLLECTION_CONTENT = "virtuoso_collection_content";
    /**
     * A file simple collection add to queue flag
     * Used to identify that a collection content item should be added to queue
     */
    public static final String EXTRA_FILE_COLLECTION_MANAGE_ADD_TO_Q = "virtuoso_collection_content_add_to_queue";

    /**
     * A bearer type associated with a bearer update
     */
    public static final String EXTRA_BEARER = "bearer";
    /**
     * A bearer action associated with a bearer update
     */
    public static final String EXTRA_BEARER_ACTION = "bearer_action";
    /**
     * Data usage associated with a bearer update
     */
    public static final String EXTRA_BEARER_DATA_USAGE = "bearer_data_usage";
    /**
     * An index pointing to the current open files in the manager array
     *
     * Used when handling batch file operations
     */
    public static final String EXTRA_MANAGE_FILES_INDEX = "manage_files_index";

    /**
     * The result of a file deletion
     */
    public static final String EXTRA_FILE_DELETE_RESULT = "file_delete_result";
    /**
     * The Batch Manage Files command that defines the operation
     */
    public static final String EXTRA_MANAGE_FILES_ACTION = "manage_files_action";
    /**
     * The size of the list of files in the batch file operation
     */
    public static final String EXTRA_MANAGE_FILES_LIST_SIZE = "manage_files_list_size";
    public static  final  String EXTRA_BASE_DESTINATION_PATH = "root_destination_path";
    /**
     * The path where files will be saved.
     */
    public static final String EXTRA_DESTINATION_PATH = "destination_path";
    /**
     * An estimate of the next amount of storage usage added to the queue.
     */
    public static final String EXTRA_NEXT_STORAGE_USAGE = "next_storage_usage";
    /**
     * An estimate of the current  storage usage for downloads.
     */
    public static final String EXTRA_STORAGE_USAGE = "storage_usage";

    /**
     * A Boolean representing the current download state.  True if the service is allowed to download content
     */
    public static final String EXTRA_DOWNLOAD_ENABLED = "download_enabled";

    public static final String EXTRA_DOWNLOAD_FILE_DATA = "download_file_data";
    public static final String EXTRA_DOWNLOAD_UPDATE_DATA = "download_update_data";
    public static final String EXTRA_DOWNLOAD_UPDATE_TYPE = "download_update_type";

    /**
     * A length for the segment that was downloaded
     */
    public static final String EXTRA_DOWNLOADED_FILE_SIZE = "virtuoso_file_segment_size";
    /**
     * Current downloader initialization state.
     */
    public static final String EXTRA_DOWNLOADER_INIT_STATE = "downloader_init_state";

    /**
     * Default rate of notification to the application in terms of number of  downloaded segments.
     * This is considered in addition to the timer and percent-wise update mechanisms.
     */
    public static final int DEFAULT_SEGMENT_NOTIFICATION_RATE = 10;
    /**
     * Default rate of progress update notification to the application in terms of time interval (in milliseconds).
     */
    public static final long DEFAULT_PROGRESS_UPDATE_TIME_INTERVAL = 3000;
    /**
     * Default rate of progress update notification to the application in terms of percent change.
     */
    public static final int DEFAULT_PROGRESS_UPDATE_PERCENT_INTERVAL = 1;
    /**
     * The maximum storage
     */
    public static final String EXTRA_MAX_STORAGE = "max_storage";
    /**
     * An overridden maximum storage
     */
    public static final String EXTRA_OVERRIDDEN_MAX_STORAGE = "max_storage_override";
    /**
     * A recommended outside storage margin percentage
     */
    public static final String EXTRA_HEADROOM= "headroom";
    /**
     * An overridden a recommended outside storage margin percentage
     */
    public static final String EXTRA_OVERRIDDEN_HEADROOM= "headroom_override";
    /**
     * A recommended limit of downloaded files realtive to the battery level.
     */
    public static final String EXTRA_BATTERY_THRESHOLD= "battery_threshold";
    /**
     * An overridden a recommended limit of downloaded files realtive to the battery level.
     */
    public static final String EXTRA_OVERRIDDEN_BATTERY_THRESHOLD= "battery_threshold_override";
    /**
     * A flag indicating whether the engine can or CANNOT download items over cellular
     */
    public static final String EXTRA_THROTTLE_DOWNLOAD= "throttle_download";
    /**
     * The max download size over cellular.
     */
    public static final String EXTRA_MAX_DOWNLOAD_SIZE_CELLULAR = "max_download_size_cellular";
    /**
     * The max download size.
     */
    public static final String EXTRA_MAX_DOWNLOAD_SIZE = "max_download_size";
    /**
     * The path where the current keystore resides.
     */
    public static final String EXTRA_ROOT_KEYSTORE_DIR = "root_keystore_dir_path";
    /**
     * The maximum bandwidth that can be used for downloading via cellular.
     */
    public static final String EXTRA_CELL_QUOTA= "cell_data_quota";
    /**
     * An overridden maximum bandwidth that can be used for downloading via cellular.
     */
    public static final String EXTRA_OVERRIDDEN_CELL_QUOTA= "cell_data_quota_override";
    /**
     * An overidden  path where files will be saved.
     */
    public static final String EXTRA_OVERRIDDEN_DESTINATION_PATH= "destination_path_override";

    public static final String EXTRA_SETTING_FLAGS_CHANGED = "flags";
    public static final String EXTRA_REMOTE = "virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote";
    public static final String EXTRA_REMINDER_BACKPLANE_SYNC = "reminder_backplane_sync";

    public static final String CELL_QUOTA_START = "cell_quota_start_date";
    public static final String CELL_QUOTA_USED = "cell_quota_used";

    public static final String CLIENT_CONFIGURED_CONNECTION_TIMEOUT = "client_configuration_conn_to";
    public static final String CLIENT_CONFIGURED_HEADERS = "client_configuration_headers";
    public static final String CLIENT_CONFIGURED_SEGMENT_RATE = "client_configuration_segment_rate";
    public static final String CLIENT_CONFIGURED_SOCKET_TIMEOUT = "client_configuration_socket_to";
    public static final String DEFAULT_CONFIGURED_SEGMENT_RATE = "default_configuration_segment_rate";

    public static final String SDK_FEATURE_FLAGS = "sdkfeatureflags";

    /**
     * A long value stating the last good back plane sync time.
     */
    public static final String LAST_SYNC = "lsync";
    /**
     * A long value stating the last good back plane user/pass authentication time.
     */
    public static final String LAST_AUTHENTICATION = "last_authentication";

    /**
     * A long value stating the latest time a public key usage was detected.
     */
    public static final String LAST_USED_PUBLIC = "lpublic";
    /**
     * A long value stating the latest time a private key usage was detected.
     */
    public static final String LAST_USED_PRIVATE = "lprivate";

    /**
     * Push messaging registration id
     */
    public static final String EXTRA_GCM_REGISTRATION_ID = "gcm_registration_id";	
	/**
	 * Back plane device id
	 */
	public static final String EXTRA_UUID = "uuid";	
	
	/**
	 * A boolean extra to determine if a process call failed during its execution. 
	 */
	public static final String EXTRA_API_FAILURE = "did_fail";
	
	/**
	 * Indicates in the extra bundle that an asset should be deleted when processing the async call
	 */
	public static final String EXTRA_DELETE_ASSET = "delete_asset";

    /**
     * Indicates in the extra bundle that a backplane sync should be forced.
     */
    public static final String EXTRA_FORCE_BACKPLANE_SYNC = "force_backplane_sync";

	/**
	 * Passes an array of asset items to be deleted in one async call.
	 */
	public static final String EXTRA_DELETE_ASSET_ARRAY = "delete_asset_arr";
	
	/**
	 * Boolean extra for forcing engine back into IDLE.
	 */
	public static final String EXTRA_DELETION_DURING_IDLE_FORCED_NEW_IDLE = "forceIdleOnNewItemAfterDeleteDuringIdle";
	
	/**
	 * Array of backplane devices.
	 */
	public static final String EXTRA_BACKPLANE_DEVICE_ARRAY = "backplane_device_array";
	
	/**
	 * Bundle for device item info extra.
	 */
	public static final String EXTRA_BACKPLANE_DEVICE = "backplane_device";

    /**
     * Backplane additional remote key-value pairs data stored as JSON.
     */
    public static final String EXTRA_BACKPLANE_DEVICE_DATA = "backplane_device_data";
    /**
     * Backplane additional remote key-value pairs data stored as JSON.
     */
    public static final String EXTRA_BACKPLANE_DEVICE_DATA_ARRAY = "backplane_device_data_array";

    /**
	 * Int extra indicating the call back types for commands.
	 */
	public static final String EXTRA_BACKPLANE_CB_TYPE = "backplane_callback_type";	


    public static final String EXTRA_FILE_CURRENT = "virtuoso_file_current";
    public static final String EXTRA_FILE_EXPECTED = "virtuoso_file_expected";
    public static final String EXTRA_FILE_DELETE_REASON = "delete_reason";
    public static final String EXTRA_FILE_GROUP = "virtuoso_file_group";
    public static final String SEGMENT_PROGRESS_RATE = "segment_download_progress_rate";

    public static final String LICENSE_FAILURE_REAON = "license_failure_reason";

    //registration
    public static final String REGISTRATION_URL = "registration_url";
    public static final String REGISTRATION_STATUS = "registration_status";
    public static final String REGISTRATION_USER = "registration_user";
    public static final String REGISTRATION_GROUP = "registration_group";

    /**
     * Used even if no bearer type was associated with the event.
     */
    public static final class BearerType{
        private BearerType() {};
        public static final int NONE = 0;
        public static final int WIFI = 1;
        public static final int CELLULAR = 2;
    }

    /**
     * Used to specify specific events associated with a bearer action
     */
    public static final class BearerAction{
        private BearerAction() {};
        public static final int UPLOAD = 0;
        public static final int DOWNLOAD = 1;
    }
    public static final class FileAction {
        private FileAction() {};
        public static final int ADD = 0;
        public static final int ADD_TO_COLLECTION = 1;
        public static final int MOVE= 2;
        public static final int REMOVE = 3;
        public static final int LIST_QUEUED = 4;
        public static final int LIST_DOWNLOADED= 5;
        public static final int LIST_ALL = 6;
        public static final int REMOVE_ALL_FROM_QUEUE = 7;
        public static final int REMOVE_ALL = 8;
        public static final int EXPIRE = 9;
        public static final int UPDATE = 10;
    }

    public static final class Feature {
        private Feature() {};
        /**
         * No features
         */
        public static final int NONE = 0;
        /**
         * If this feature is set then the queue will be blocked if an error occurs.
         */
        public static final int BLOCK_QUEUE_ON_ERROR = 1;
        /**
         * Disables the back plane.
         * <p> This can also be set with meta-data property in your manifest with the key "com.briridor.virtuososdk.backplane.disabled" and Boolean value in your application tag<br>
         */
        public static final int DISABLE_BACKPLANE = 2;
        /**
         * Enables the backplane.
         */
        public static final int INTERNAL_ENABLE_BACKPLANE = 4;

    }

    public static final class FileDownloadCompletion {
        private FileDownloadCompletion() {};
        public static final String EXTRA_INTERNAL_FILE_REMOVED_REMOTELY ="INTERNAL_FILE_REMOVED_REMOTE";
        /**
         * The download for the asset was completed successfully
         */
        public static final int COMPLETE = 0;
        /**
         * The asset was blocked due to CELL restrictions
         */
        public static final int BLOCKED_CELL = 1;
        /**
         * The download was paused
         */
        public static final int BLOCKED_PAUSED = 2;
        /**
         * The download was blocked due to battery restrictions
         */
        public static final int BLOCKED_BATTERY = 3;
        /**
         * The download was blocked due to storage threshold restrictions
         */
        public static final int BLOCKED_HEADROOM = 4;
        /**
         * The download was blocked due to storage limit restrictions
         */
        public static final int BLOCKED_STORAGE = 5;
        /**
         * The asset was blocked due to an HTTP error
         */
        public static final int BLOCKED_ERROR_HTTP = 6;
        /**
         * The asset was blocked due to an network error
         */
        public static final int BLOCKED_ERROR_NETWORK = 7;
        /**
         * The asset was blocked due to a FILE error
         */
        public static final int BLOCKED_ERROR_FILE = 8;
        /**
         * The asset was blocked due to an MIME type error
         */
        public static final int BLOCKED_ERROR_MIME = 9;
        /**
         * The asset was blocked due to an SIZE error
         */
        public static final int BLOCKED_ERROR_SIZE = 10;
        /**
         * The asset was blocked due to an maximum number of errors
         */
        public static final int BLOCKED_ERROR_MAX_ERRORS = 12;
        /**
         * The asset was blocked due to an EXPIRED error
         */
        public static final int BLOCKED_ERROR_EXPIRED = 13;
        /**
         * The asset was blocked due to an UNKNOWN error
         */
        public static final int BLOCKED_UNKNOWN = 14;


        /**
         * The asset was blocked due to an authentication error
         */
        public static final int BLOCKED_AUTHENTICATION = 18;
        public static final int BLOCKED_MAX_DOWNLOADED_ASSETS = 19;

        /**
         * The asset was blocked because the user has exceeded the number of downloads available.
         */
        public static final int BLOCKED_MAX_ACCOUNT_DOWNLOADS = 20;

        /**
         * The asset was blocked because the user has exceeded the number of downloads available for this asset.
         */
        public static final int BLOCKED_MAX_ACCOUNT_ASSET_DOWNLOADS = 21;
        public static final int BLOCKED_AWAITING_PERMISSION = 22;

        /**
         * The asset has been paused by external policy.
         */
        public static final int BLOCKED_EXTERNAL_POLICY = 23;

        /**
         * Max downloads per asset has been reached.
         */
        public static final int BLOCKED_MAX_ACCOUNT_ASSET_COPIES = 24;
        public static final int BLOCKED_EXTERNAL_SIMULTANEOUS_DOWNLOADS = 27;

        public static final int FILE_EXPIRED = 17;
        public static final int FILE_REMOVED = 16;

        public static final int PRIORITY_CHANGE = 15;

        /**
         * Internal codes start above 512 so they never clash with the public completion codes
         * below it.
         */
        public static final int INTERNAL_COMPLETION_CODE_START = 512;
        public static final int INTERNAL_ERROR_RETRY_416 = INTERNAL_COMPLETION_CODE_START + 1;
        public static final int INTERNAL_ERROR_SANITY_CHECK_FAILURE = INTERNAL_COMPLETION_CODE_START + 2;
        public static final int INTERNAL_FILE_REMOVED_REMOTELY = INTERNAL_COMPLETION_CODE_START + 3;
        public static final int INTERNAL_ERROR_THROUGHPUT_DROP = INTERNAL_COMPLETION_CODE_START + 4;
        public static final int INTERNAL_FLUSHNG_DOWNLOADS = INTERNAL_COMPLETION_CODE_START + 5;
        /**
         * Repetitive network errors that occur on the same asset
         */
        public static final int INTERNAL_REPETITIVE_NETWORK_ON_ASSET = INTERNAL_COMPLETION_CODE_START + 6;
        public static final int INTERNAL_RESET_DOWNLOADS = INTERNAL_COMPLETION_CODE_START + 7;
        public static final int INTERNAL_ERROR_EXTERNAL_POLICY = INTERNAL_COMPLETION_CODE_START + 8;

        public static String FriendlyReason(int reason)
        {
            switch ( reason )
            {
                case COMPLETE:
                    return "COMPLETE";
                case BLOCKED_CELL:
                    return "BLOCKED_CELL";
                case BLOCKED_PAUSED:
                    return "BLOCKED_PAUSED";
                case BLOCKED_BATTERY:
                    return "BLOCKED_BATTERY";
                case BLOCKED_HEADROOM:
                    return "BLOCKED_HEADROOM";
                case BLOCKED_STORAGE:
                    return "BLOCKED_STORAGE";
                case BLOCKED_ERROR_HTTP:
                    return "BLOCKED_ERROR_HTTP";
                case BLOCKED_ERROR_NETWORK:
                    return "BLOCKED_ERROR_NETWORK";
                case BLOCKED_ERROR_FILE:
                    return "BLOCKED_ERROR_FILE";
                case BLOCKED_ERROR_MIME:
                    return "BLOCKED_ERROR_MIME";
                case BLOCKED_ERROR_SIZE:
                    return "BLOCKED_ERROR_SIZE";
                case BLOCKED_ERROR_MAX_ERRORS:
                    return "BLOCKED_ERROR_MAX_ERRORS";
                case BLOCKED_ERROR_EXPIRED:
                    return "BLOCKED_ERROR_EXPIRED";
                case BLOCKED_UNKNOWN:
                    return "BLOCKED_UNKNOWN";
                case PRIORITY_CHANGE:
                    return "PRIORITY_CHANGE";
                case FILE_REMOVED:
                    return "FILE_REMOVED";
                case FILE_EXPIRED:
                    return  "FILE_EXPIRED";
                case BLOCKED_AUTHENTICATION:
                    return "BLOCKED_AUTHENTICATION";
                case BLOCKED_MAX_DOWNLOADED_ASSETS:
                    return "BLOCKED_MAX_DOWNLOADED_ASSETS";
                case BLOCKED_MAX_ACCOUNT_ASSET_DOWNLOADS:
                    return "BLOCKED_MAX_ACCOUNT_ASSET_DOWNLOADS";
                case BLOCKED_MAX_ACCOUNT_DOWNLOADS:
                    return "BLOCKED_MAX_ACCOUNT_DOWNLOADS";
                case BLOCKED_AWAITING_PERMISSION:
                    return "BLOCKED_AWAITING_PERMISSION";
                case BLOCKED_EXTERNAL_POLICY:
                    return "BLOCKED_EXTERNAL_POLICY";
                case BLOCKED_EXTERNAL_SIMULTANEOUS_DOWNLOADS:
                    return "BLOCKED_TEMP_404";
                case BLOCKED_MAX_ACCOUNT_ASSET_COPIES:
                    return "BLOCKED_ASSET_COPIES";
                case INTERNAL_ERROR_RETRY_416:
                    return "INTERNAL_ERROR_RETRY_416";
                case INTERNAL_ERROR_SANITY_CHECK_FAILURE:
                    return "INTERNAL_ERROR_SANITY_CHECK_FAILURE";
                case INTERNAL_FILE_REMOVED_REMOTELY:
                    return "INTERNAL_FILE_REMOVED_REMOTELY";
                case INTERNAL_ERROR_THROUGHPUT_DROP:
                    return "INTERNAL_ERROR_THROUGHPUT_DROP";
                case INTERNAL_REPETITIVE_NETWORK_ON_ASSET:
                    return "BLOCKED_ERROR_REPETITIVE_NETWORK";
                case INTERNAL_FLUSHNG_DOWNLOADS:
                    return "INTERNAL_FLUSHNG_DOWNLOADS";
                case INTERNAL_RESET_DOWNLOADS:
                    return "INTERNAL_RESET_DOWNLOADS";
                case INTERNAL_ERROR_EXTERNAL_POLICY:
                    return "INTERNAL_EXTERNAL_POLICY_ERROR";
            }
            // Codes without a name throw instead of returning a placeholder. Note that
            // BLOCKED_ERROR_MAX_ERRORS is 12, with 11 unused, and several codes map to names
            // different from their own constant names.
            throw new IllegalArgumentException("not a valid completion reason : " + reason);
        }
    }

    /**
     * Used to specify the specific start/end/progress download event
     */
    public static final class DownloadCallbackType{
        private DownloadCallbackType() {};
        public static final int STATUS_CHANGE = 0;
        public static final int DOWNLOAD_START = 1;
        public static final int PROGRESS_UPDATE = 2;
        public static final int DOWNLOAD_END = 3;
        public static final int DOWNLOAD_QUEUE_CHANGE = 4;
        public static final int FULL_LIST_CHANGE = 6;
        public static final int LIST_FILES = 7;
        public static final int LIST_FILES_ITERATIVELY = 8;
        public static final int SETTINGS_CHANGED = 9;
        public static final int ITEM_UPDATE = 10;
        public static final int COLLECTIONS_CHANGED = 11;
        public static final int COLLECTIONS_DELETED = 12;
        public static final int COLLECTION_PROGRESS = 13;
        public static final int COLLECTION_COMPLETE = 14;
        public static final int SEGMENT_COMPLETE = 15;
        /**
         * file removed from download directory remotely
         */
        public static final int ITEM_DOWNLOAD_REMOVED = 16;
        public static final int FILE_DELETED = 17;
        /**
         * asset expired on server and could not be downloaded.
         */
        public static final int FILE_EXPIRED = 18;
        /**
         * file in error state.
         */
        public static final int FILE_WITH_ERROR = 19;
        public static final int DEVICE_UNREGISTRATION = 20;
        public static final int DEVICE_REGISTERED = 21;
        /**
         * Current device list together with registration status.
         */
        public static final int DEVICE_LISTING = 22;
        /**
         * Nick name has changed notification.
         */
        public static final int DEVICE_NICKNAME = 23;
        /**
         * Device download enable notification.
         */
        public static final int DEVICE_ENABLE = 24;
        /**
         * Request to sync sdk to remote device.
         */
        public static final int DEVICE_SETTINGS_SYNC_TO = 25;
        /**
         * Request to sync remote to device settings.
         */
        public static final int DEVICE_SETTINGS_SYNC_FROM = 26;
        /**
         * Request to clear remote device settings.
         */
        public static final int DEVICE_SETTINGS_CLEAR = 27;
        /**
         * Request to get remote device settings.
         */
        public static final int DEVICE_SETTINGS_GET = 28;
        /**
         * invalid credentials
         */
        public static final int INVALID_CREDENTIALS = 29;
        /**
         * sync complete
         */
        public static final int SYNC_COMPLETE = 30;
        /**
         * Device remote kill request
         */
        public static final int REMOTE_KILL = 31;
        /**
         * Event info
         */
        public static final int EVENTS = 32;
        public static final int SUBSCRIBE = 33;
        public static final int UNSUBSCRIBE = 34;
        public static final int SUBSCRIPTIONS = 35;
        public static final int VALIDATED = 36;
        /**
         * an asset progress was updated, but the download is paused
         */
        public static final int PROGRESS_UPDATE_PAUSED = 37;
    }

    public static final class BackplaneReservedSettingFlag {
        private BackplaneReservedSettingFlag() {};
        /**
         * To avoid engine flags being propagated to device settings as new flags are introduced make sure the reserved flags are not imposing on the bitmap.
         */
        public static final int RESERVED_FLAG_MAC = 67108864;
        /**
         * To avoid engine flags being propagated to device settings as new flags are introduced make sure the reserved flags are not imposing on the bitmap.
         */
        public static final int RESERVED_FLAG_MAD = 33554432;
        /**
         * To avoid engine flags being propagated to device settings as new flags are introduced make sure the reserved flags are not imposing on the bitmap.
         */
        public static final int RESERVED_FLAG_MDA = 16777216;	
        /**
         * To avoid engine flags being propagated to device settings as new flags are introduced make sure the reserved flags are not imposing on the bitmap.
         */
        public static final int RESERVED_FLAG_LICENSE = 8388608;
        /**
         * To avoid engine flags being propagated to device settings as new flags are introduced make sure the reserved flags are not imposing on the bitmap.
         */
        public static final int RESERVED_FLAG_START = RESERVED_FLAG_LICENSE;	
    }

    public static final class SubscriptionRequestType {
        private SubscriptionRequestType() {};

        public static final int SUBSCRIBE = 0;
        public static final int UNSUBSCRIBE = 1;
        public static final int SUBSCRIPTIONS_LIST = 2;
    }

    public static final class SubscriptionsResponseCode {
        private SubscriptionsResponseCode() {};
        public static final int SUCCESS = 0;
        public static final int API_FAILURE = 1;
        public static final int INVALID_RESPONSE_CODE = -10000;
        public static final int INTERNAL_ERROR = -1;
        public static final int INVALID_REQUEST = -2;
        public static final int INVALID_CREDENTIALS = -3;
        /**
         * If a registration call was made with the same details as a device already
         * registered with it.
         */
        public static final int DEVICE_EXISTS = -4;
        /**
         * If operation is only possible with a registered device.
         */
        public static final int UNREGISTERED_DEVICE = -5;
        /**
         * If the device is not allowed to consume any more downloads.
         */
        public static final int DEVICE_DOWNLOAD_LIMIT_REACHED = -6;
        /**
         * If the settings could not be synchronized with remote.
         */
        public static final int INVALID_DEVICE_SETTINGS = -7;
        public static final int NOSUCH_EVENT = -8;
        /**
         * If the event name had invalid characters
         */
        public static final int INVALID_EVENT_SYNTAX = -9;
    }

    /**
     * Authentication status values
     */
    public static final class BackplaneAuthStatus {
        private BackplaneAuthStatus() {};
        /**
         * Never attempted to authenticate using API.
         */
        public static final int NOT_REGISTERED = 0;
        /**
         * User is registered.
         */
        public static final int REGISTERED = 1;
        /**
         * Unregistered remotely.
         */
        public static final int UNREGISTERED_REMOTELY = -1;
        /**
         * User has used API to unregister.
         */
        public static final int UNREGISTERED = -2;
        /**
         * Authentication failed between current key and key seen remotely.
         */
        public static final int AUTHENTICATION_EXPIRED = 2;
        /**
         * License verification failed
         */
        public static final int INVALID_LICENSE = 3;
    }

    public static final class BackplaneResponseCode {
        private BackplaneResponseCode() {};
        public static final int SUCCESS = 0;
        public static final int API_FAILURE = 1;
        public static final int INVALID_RESPONSE_CODE = -10000;
        public static final int INTERNAL_ERROR = -1;
        public static final int INVALID_REQUEST = -2;
        public static final int INVALID_CREDENTIALS = -3;
        /**
         * If a registration call was made with the same details as a device already
         * registered with the backplane.
         */
        public static final int DEVICE_EXISTS = -4;
        /**
         * If operation is only possible with a registered device.
         */
        public static final int UNREGISTERED_DEVICE = -5;
        /**
         * If the device is not allowed to consume any more downloads.
         */
        public static final int DEVICE_DOWNLOAD_LIMIT_REACHED = -6;
        /**
         * If the settings could not be synchronized with remote.
         */
        public static final int INVALID_DEVICE_SETTINGS = -7;
        public static final int NOSUCH_EVENT = -8;
        /**
         * If the event name had invalid characters
         */
        public static final int INVALID_EVENT_SYNTAX = -9;
        /**
         * License verification failed
         */
        public static final int INVALID_LICENSE = 5;
        /**
         * Account limit on number of downloads
         */
        public static final int DOWNLOAD_DENIED_ACCOUNT = -61;

        /**
         * Asset limit on downloads
         */
        public static final int DOWNLOAD_DENIED_ASSET = -62;
        /**
         * Synchronous external validation fails.
         */
        public static final int DOWNLOAD_DENIED_EXTERNAL_POLICY_FAIL = -63;

        /**
         * Max copies per asset exceeded
         */
        public static final int DOWNLOAD_DENIED_COPIES_PER_ASSET = -64;

        /**
         * external policy fails.
         */
        public static final int DOWNLOAD_DENIED_EXTERNAL_POLICY = -300;
    }

    public static final class Identifier {
        private Identifier() {};

        public static final int IDENTIFIER = 0;
        public static final int FILE_IDENTIFIER = 1;
        public static final int RESERVED_FOLDER_IDENTIFIER = 2;
        public static final int RESERVED_CONTAINER_IDENTIFIER = 3;
        public static final int SEGMENTED_ASSET_IDENTIFIER = 4;
        public static final int FEED_IDENTIFIER = 5;
        public static final int SEGMENTED_ASSET_IDENTIFIER_HLS = 6;
        public static final int SEGMENTED_ASSET_IDENTIFIER_HSS = 7;
        public static final int SEGMENTED_ASSET_IDENTIFIER_MPD = 8;
    }
    public static final class InternalEvents  {
        private InternalEvents() {};

        public static final String EVENT_EXTRA_NONE = "none";
        public static final String EVENT_EXTRA_WIFI = "wifi";
        public static final String EVENT_EXTRA_CELLULAR = "cellular";
    }
    public static final class VirtuosoPushMessaging {
        private VirtuosoPushMessaging() {};
        /**
         * Push message extra signalling that a download is available
         */
        public static final String EXTRA_DOWNLOAD_AVAILABLE ="download_available";
        /**
         * Push message extra signalling a subscription sync
         */
        public static final String EXTRA_SUBSCRIPTION_SYNC ="subscription_sync";
        /**
         * Push message extra signalling an analytics sync
         */
        public static final String EXTRA_ANALYTICS_SYNC ="analytics_sync";
        /**
         * The type of push message service.
         */
        public static final String PUSH_SERVICE_TYPE = "push_service_type";
    }

    private static final LooperThread looperThread;

    static {
        // The looper thread is started when CommonUtil is first loaded, so post() usually finds
        // the handler already ready.
        looperThread = LooperThread.Holder.instance;
        looperThread.start();
    }

    private static Context applicationContext;
    private static String proxy;

    /**
     * This is the thread that will run the things passed to post
     */
    private static class LooperThread extends Thread {

        private Handler handler;
        private final AtomicBoolean started = new AtomicBoolean(false);
        private CnCReentrantLock lock = new CnCReentrantLock();
        private CnCReentrantLock.AwaitableCondition readyCondition = lock.newCondition(new CnCReentrantLock.Predicate() {
            @Override
            public boolean complete(Object o) {
                return (handler != null);
            }
        });


        /**
         * Prepares a looper on this thread, publishes its handler and then loops.
         */
        @Override
        public void run() {
            try {
                Looper.prepare();

                try {
                    // The handler is created while holding the lock and published before
                    // signalAll(). The finally block makes sure waiters are woken even if creating
                    // the handler throws.
                    lockThread();
                    handler = new Handler();
                } finally {
                    readyCondition.signalAll();
                    unlockThread();
                }


                // Looper.loop() blocks for the life of the thread. Work posted after this returns
                // is never run.
                Looper.loop();
            } catch (Throwable t) {
                CnCLogger.Log.e("Looper died", t);
            }
            CnCLogger.Log.v("Looper finished");
        }

        @Override
        public synchronized void start() {
            // start() may be called both from the static initializer and from startAndAwait(). The
            // flag makes sure Thread.start() runs only once, so a second call does not throw
            // IllegalThreadStateException.
            if(this.started.compareAndSet(false, true)) {
                super.start();
            }
        }

        private void lockThread() {
            lock.lock();
        }

        private void unlockThread() {
            lock.unlock();
        }

        /**
         * The lock is taken before start() so that the run() thread cannot signal before this
         * thread is waiting. The await then returns once handler is non-null.
         */
        private void startAndAwait() {
            try {
                lockThread();
                start();
                readyCondition.await();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                unlockThread();
            }
        }

        /**
         * The result of Handler.post is returned here. post2 and post both discard it, so a failed
         * post is silent.
         */
        private boolean enqueue(Runnable work) {
            return handler.post(work);
        }

        public static void post2(Runnable work) {
            LooperThread thread = Holder.instance;
            // wait for the handler to exist before posting
            if (thread.handler == null) {
                thread.startAndAwait();
            }
            thread.enqueue(work);
        }


        private static class Holder {
				final static LooperThread instance = new LooperThread();
		}
    }

	public static void post(Runnable work) {
		// Null work is dropped here, before it can reach Handler.post.
		if (null != work) {
			LooperThread.post2(work);
		}
	}

    // don't allow this class to be initialized
    private CommonUtil() {}

    /**
     * Log Level for CnCLogger.Log
     *
     */
    public static final class CnCLogLevel extends Level {

        private transient int androidPriority = 0;

        CnCLogLevel(String name, int value, int androidValue) {
            super(name, value);
            this.androidPriority = androidValue;
        }

        public final int androidValue() {
            // ALWAYS is built with Android priority 0, which this method reports as Log.WARN.
            // androidLevel() reads the raw field instead and gives 0 for it.
            if (androidPriority > 0) {
                return androidPriority;
            } else {
                return Log.WARN;
            }
        }

        public final static int androidLevel(Level level) {
            return fromInt(level.intValue()).androidPriority;
        }

        public final static CnCLogLevel fromLevel(Level level) {
            return fromInt(level.intValue());
        }

        public static final CnCLogLevel fromInt(int i) {
            // Thresholds go upward, so any java.util.logging value maps to the first level at or
            // above it. For example, Level.FINE (500) falls into DEBUG because 500 <= CONFIG
            // (700). Anything above ASSERT maps to ALWAYS.
            if (i <= VERBOSE.intValue()) return VERBOSE;
            if (i <= DEBUG.intValue()) return DEBUG;
            if (i <= INFO.intValue()) return INFO;
            if (i <= WARN.intValue()) return WARN;
            if (i <= ERROR.intValue()) return ERROR;
            if (i <= ASSERT.intValue()) return ASSERT;
            return ALWAYS;
        }

        public static final CnCLogLevel VERBOSE = new CnCLogLevel("VERBOSE", FINEST.intValue(), Log.VERBOSE);
        public static final CnCLogLevel DEBUG = new CnCLogLevel("DEBUG", CONFIG.intValue(), Log.DEBUG);
        public static final CnCLogLevel INFO = new CnCLogLevel("INFO", Level.INFO.intValue(), Log.INFO);
        public static final CnCLogLevel WARN = new CnCLogLevel("WARN", WARNING.intValue(), Log.WARN);
        public static final CnCLogLevel ERROR = new CnCLogLevel("ERROR", Level.SEVERE.intValue(), Log.ERROR);
        /**
         * ASSERT sits 100 above SEVERE. ALWAYS sits just below OFF, so ALWAYS stays reachable by
         * fromInt for every value up to OFF - 1.
         */
        public static final CnCLogLevel ASSERT = new CnCLogLevel("ASSERT", SEVERE.intValue()+100,  Log.ASSERT);
        public static final CnCLogLevel ALWAYS = new CnCLogLevel("ALWAYS", OFF.intValue()-1, 0);

    }

    /**
	 * Use this method to debug the ContentValues received from a cursor.  
	 * 
	 * @param contentValues The ContentValues to check
	 */
	public static void dumpContentValues(ContentValues contentValues) {
		dumpContentValues("", contentValues);
	}

	/**
	 * Use this method to debug the ContentValues received from a cursor.  
	 * 
	 * @param contentValues The ContentValues to check
     * @param s A message to prepend to the logging
	 */
	public static void dumpContentValues(String s, ContentValues contentValues) {
        // Entries are only walked at verbose level, so large values are never turned into text
        // otherwise.
        if (CnCLogger.Log.isLevel(CnCLogLevel.VERBOSE)) {
            CnCLogger.Log.v(s + "dumpContentValues ");
            String key;
            Object value;
            for (Map.Entry<String, Object> valueEntry : contentValues.valueSet()) {
                key = valueEntry.getKey();
                value = valueEntry.getValue();
                CnCLogger.Log.v("key: " + key + ", value: " + value);
            }
        }
	}
	public static boolean exists(Context context, Uri contentUri, String column, String value) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[] { column };
        Cursor cursor = null;
        try {
            cursor = resolver.query(contentUri, projection, column+"=?",
                new String[] {value},null);
            // A null cursor and an empty result both count as absent. The cursor is always closed.
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }
            return true;
        } finally {
            if (cursor != null ) {
                cursor.close();
            }
        }
    }
    
   public static String encodeHmacSHA256(String key, String value)
   throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException {
       Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
       SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
       sha256_HMAC.init(secret_key);
       // The key and the value are UTF-8 encoded. The output is lowercase hex, 64 characters for
       // SHA-256.
       return new String(Hex.encodeHex(sha256_HMAC.doFinal(value.getBytes("UTF-8"))));
   }
   

   /**
    * This method reads the manifest meta-data flag that disables the backplane.
    * @param context The application's context
    * @return <b>true</b> if the backplane has been disabled in the manifest
    */
   public static boolean getBackplaneIsDisabledInManifest(Context context) {
	   ApplicationInfo ai;
       boolean backplaneDisabled = false; // default to not disabling
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle aBundle = ai.metaData;
	        // If the application has no meta-data at all, metaData is null and this throws instead
	        // of returning false. Only NameNotFoundException is caught.
	        backplaneDisabled = aBundle.getBoolean("com.briridor.virtuososdk.backplane.disabled");
		} catch (PackageManager.NameNotFoundException e) {
			CnCLogger.Log.e("issue getting Feature",e);
		}
		
		return backplaneDisabled;
   }

    private static final AtomicReference<String> authorityCache = new AtomicReference<>("");

    /**
     * Retrieves the authority which is used in some transactions between the SDK and host.
     * It is declared as a meta value in the host manifest.
     * @param context The application's context
     * @return The package's authority.
     */
    public static String getAuthority(Context context) {
        // An empty cached value means "not yet read". The compareAndSet only succeeds from empty,
        // so the first authority read from the manifest is kept for the life of the process.
        String authority = authorityCache.get();
        if (TextUtils.isEmpty(authority)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle data = info.metaData;
                // If the meta-data key is absent, a null authority is returned and the cache stays
                // empty, so the manifest is read again on the next call.
                authority = data.getString("com.briridor.virtuososdk.client.pckg");
                authorityCache.compareAndSet("", authority);

            } catch (PackageManager.NameNotFoundException e) {
                CnCLogger.Log.v("This exception was handled gracefully.  It is logged here for tracking purposes.", e);
            }
        }

        return authority;
    }


    private static final AtomicReference<String> licenseManagerNameCache = new AtomicReference<>("");
    private static final AtomicReference<Class<? extends ILicenseManager>> licenseManagerClassRef = new AtomicReference<>(null);
    private static String licenseManagerClassName = "com.briridor.virtuososdk.license.manager.impl";
    private static final AtomicBoolean licenseManagerResolved = new AtomicBoolean(false);

    public static Class<? extends ILicenseManager> getLicenseManagerClass(Context context) {

        // After resolution, the cached class is returned, even when it is null. A manifest with no
        // license-manager entry is looked up again on each call, because resolution is only marked
        // when a name was found or the package was not found.
        if(licenseManagerResolved.get()) {
            return licenseManagerClassRef.get();
        }

        String className = licenseManagerNameCache.get();
        if (TextUtils.isEmpty(className)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle data = info.metaData;
                className = data.getString(licenseManagerClassName);
                // The meta-data key used here is the string held in licenseManagerClassName. The
                // stored value is the manager class name, which can be relative and is resolved by
                // classFromManifestName.
                licenseManagerNameCache.compareAndSet("", className);

            } catch (PackageManager.NameNotFoundException e) {
                CnCLogger.Log.d("getLicenseManager exception was handled gracefully.  It is logged here for tracking purposes.", e);
                licenseManagerResolved.compareAndSet(false, true);
            }
        }

        Class<? extends ILicenseManager> licenseManagerClass = null;

        if (!TextUtils.isEmpty(className) ) {

            try {
                licenseManagerClass = CommonUtil.classFromManifestName(context, className).asSubclass(ILicenseManager.class);
                licenseManagerClassRef.compareAndSet(null, licenseManagerClass);
            } catch (Exception e ) {
                CnCLogger.Log.d("getLicenseManager exception was handled gracefully and is reported for tracking.", e);
            }

            // Resolution is marked even if loading the class failed. From then on, calls return
            // null without trying again.
            licenseManagerResolved.compareAndSet(false, true);
        }
        return licenseManagerClass;

    }

    public static ILicenseManager getLicenseManager(Context context) {
        ILicenseManager iLicenseManager = null;
        Class<? extends ILicenseManager> clazz = getLicenseManagerClass(context);

        if (clazz != null) {
            try {
                // A new manager instance is created on every call. The class needs a public
                // no-argument constructor, otherwise this logs and returns null.
                iLicenseManager = clazz.newInstance();
            } catch (Exception e) {
                CnCLogger.Log.d("getLicenseManager exception was handled. Logged here for tracking purposes.", e);
            }
        }
        return iLicenseManager;
    }

    /**
	 * Returns the stored application context
	 * @return The application context
	 */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Sets the application context
     * @param applicationContext The application context
     */
    public static void setApplicationContext(Context applicationContext) {
        CommonUtil.applicationContext = applicationContext;
    }

    /**
	 * Returns the stored proxy.
	 * @return The proxy string
	 */
	public static String getProxy() {
		return proxy;
	}

	/**
	 * Stores the proxy.
	 */
	public static void setProxy(String proxy) {
		CommonUtil.proxy = proxy;
	}

	 /**
	   * Takes Map and creates JSON from it
	   *
	   * Opposite of {@link #jsonStringToBundle(String, String)}
	   *
	   * @param bundle the Bundle to be translated
	   * @param arrayName the array name to be embedded
	   * @return The string that contains JSON
	   */
   	public static String bundleToJsonString(Bundle bundle, String arrayName) {
      String retVal = null;
      if (TextUtils.isEmpty(arrayName)) {
    	  // Both directions use the same default array name when none is given. Output written
    	  // with the default can only be read back with an empty or matching name.
    	  arrayName="woop";
      }
	   if(bundle != null && !bundle.isEmpty()) {
		   StringBuilder builder = new StringBuilder();
		   Set<String> keys = bundle.keySet();
		   boolean first = true;
		   // Each bundle entry becomes its own one-key object inside the array. For example, {a=1}
		   // gives {"arr":[{"a":"1"}]}. Keys and values are not escaped, so quotes in either
		   // produce JSON that jsonStringToBundle will reject.
		   if(!keys.isEmpty()) {
			   builder.append("{\""+arrayName+"\":[");
		   }
		   for (String key : keys) {
			   if(!first) {
				   builder.append(",");
			   }
			   first = false;
			   Object elt = bundle.get(key);
			   // A null value is written as the text "null". The reverse conversion turns any
			   // value equal to "null", ignoring case, back into null, so a real string "null"
			   // does not survive the round trip.
			   String value = elt == null ? null : elt.toString();
			   builder.append("{\"");
			   builder.append(key);
			   builder.append("\":\"");
			   builder.append(value);
			   builder.append("\"}");
		   }
		   if(builder.length() > 0) {
			   builder.append("]}");
		   }
		   retVal = builder.toString();
		   }
		   return retVal;
	   }

   /**
    * Takes a JSON string in the format provided by {@link #bundleToJsonString(Bundle, String)} and returns a Bundle
    * @param json The JSON string
    * @param arrayName array ingredient
    * @return Bundle/Map of String pairs
    */
    public static Bundle jsonStringToBundle(String json, String arrayName) {
        if(TextUtils.isEmpty(json)) {
            return null;
        }

        if (TextUtils.isEmpty(arrayName)) {
            arrayName = "woop";
        }
        Bundle bundle = null;
        try {
            JSONObject jObj = new JSONObject(json);
            // A missing array key throws a JSONException, which gives null. This is different from
            // an empty array, which gives an empty Bundle.
            JSONArray jArray = jObj.getJSONArray(arrayName);
            bundle = new Bundle();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                final Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Every value is stored as a string, whatever its type in the JSON. Numbers
                    // and booleans come back as text.
                    String value = jsonObject.optString(key);
                    if ("null".equalsIgnoreCase(value)) {
                        value = null;
                    }
                    bundle.putString(key, value);
                }
            }
        } catch (JSONException e) {
            CnCLogger.Log.e(CommonUtil.class.getName(), "Invalid JSON object for conversion", e);
            bundle = null;
        }
        return bundle;
    }

	    /**
	     * We need to check if the package is exported, as if it is not we cannot rely on callbacks from the SDK
	     * @param context The application context
	     * @return <b>true</b> if the SDK service is exported.
	     */
	   	public static boolean isExported(Context context) {
            PackageManager pm = context.getPackageManager();
            boolean hasExported = false;
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);

                CnCLogger.Log.i("Package name: " +info.packageName);

                // Only the service with this exact class name is checked. If it is not declared,
                // or no services are listed, the result stays false.
                for (ServiceInfo r : info.services){
                    if (TextUtils.equals(r.name, "com.briridor.virtuososdk.service.VirtuosoService")) {
                        hasExported = r.exported;
                        CnCLogger.Log.i((hasExported ? "Exported: " : "Not Exported: ") + info.packageName);
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                CnCLogger.Log.e("cannot find own package", e);
            }

            return hasExported;

	    }
	   	
	    /**
	     * This method determines if the SDK can actually write to the disk.
	     * @param virtuosoExternalStorage The {@link ClientStorageInfo} object of the external storage
	     * @return <b>true</b> if the SDK can write to the disk
	     */
	   	public static boolean diskStatusIsOkay(ClientStorageInfo virtuosoExternalStorage) {
	        virtuosoExternalStorage.update();
	       	String diskStatus = Environment.getExternalStorageState();
	       	CnCLogger.Log.d("com.briridor.virtuososdk.disk.check diskStatus is " + diskStatus);
	       	
	       	// Writing needs both a mounted state and more than 0.008 MB free, which is about 8.4
	       	// KB. update() runs first so the free-space figure is current.
	       	return 	diskStatus.equals(Environment.MEDIA_MOUNTED) &&
	       			toMbytes(virtuosoExternalStorage.getAvailable()) > 0.008;
	   	}

        /**
         * This method describes the available cellular data quota.
         *
         * @param currentSettings The Settings object to find current bandwidth settings
         * @return The cellular data quota available in bytes, never negative.
	     */
	   	public static double availableCellQuota(RegistryInstance registry, Settings currentSettings) {

	        double cellQuota = cellquota(currentSettings);
	        double quotaUsed = usedCellQuota(registry);
	        // The quota is configured in MB and converted to bytes, and the used amount is stored
	        // in bytes. For example, a 10 MB quota is 10485760 bytes, and using 11000000 bytes
	        // clamps the available amount to 0 instead of going negative.
	        double cellQuotaAvailable = cellQuota - quotaUsed;
	        if (cellQuotaAvailable < 0.0) {
	            cellQuotaAvailable = 0.0;
	        }

	   		return cellQuotaAvailable;
	   	}

        /**
         * This method retrieves the cell quota amount used.
         *
         * @param registry  The RegistryInstance retrieved from the SDK
         * @return The cellular quota used
	     */
	   	public static double usedCellQuota(RegistryInstance registry) {
	        String value = registry.get(CommonUtil.CELL_QUOTA_USED);
	        if (TextUtils.isEmpty(value)) {
	            return 0.0;
	        }
	        // A non-empty stored value that is not a number throws NumberFormatException to the
	        // caller. An empty or missing value counts as nothing used.
	        double quotaUsed = Double.parseDouble(value);
	        return quotaUsed;
	   	}

        /**
         * This method retrieves the cell quota amount set in the settings
         *
         * @param s The Settings object which contain the available cellquota
         * @return The cellular quota in bytes (See {@link Settings#getCellularDataQuota()}).
	     */
	   	public static double cellquota(Settings s) {
	   		long cellQuota_MB = s.getCellularDataQuota();
	        double cellQuota = CommonUtil.toBytes(cellQuota_MB);
	        return cellQuota;
	   	}
	   	
        /**
	     * Checks to see that the user is within its data quota
         * @param s The Settings object contain the cellular data quota
         * @param registry The {@link RegistryInstance} object 
         * @return <b>true</b> If the user is within their data quota
	     */
	   	public static boolean cellularDataQuotaOK(Settings s, RegistryInstance registry) {
	   		boolean cellularDataQuotaOk = true; // default to true in order to always pass if no value is set for the quota.
	   		long cellularDataQuota_MB = s.getCellularDataQuota();
	   		// A negative quota means no cap and always passes. A quota of 0 fails as soon as it is
	   		// checked, because the available amount can never be above zero.
	   		if (cellularDataQuota_MB >= 0) { // a negative number is used not to enforce the cap
		   		// check remaining quota
	   			double cellDataAvailable = availableCellQuota(registry, s);
		   		if (cellDataAvailable <= 0) {
		   			cellularDataQuotaOk = false;
		   		}
	   		}
	   		return cellularDataQuotaOk;
	   	}

	   	/**
         * Creates a playlist path from a base and a file path. A null file path is treated
         * as empty. For HLS, HSS and MPD asset types the manifest file name is appended.
         *
         * @param feedBaseUrl The base to prepend
         * @param filePath The file path of a particular asset
         * @param downloadLocalId The local download identifier
         * @param manifestName The name used for the HSS ".ism" manifest
         * @param assetType The asset type defined in integer
         * @return The playlist path
         */
        public static String createPlaylistFile(String feedBaseUrl, String filePath, String downloadLocalId, String manifestName, int assetType) {
            if(filePath == null) {
                CnCLogger.Log.e("createPlaylistFile : filePath is null setting as EMPTY but playlist will be INVALID! ");
                filePath = "";
            }
            String base = feedBaseUrl == null ? "" :feedBaseUrl;
            String file = filePath;

            if( ! file.endsWith("/")) {
                file = file + "/";
            }
            if( ! base.endsWith("/")) {
                if( !file.startsWith("/")) {
                    base = base + "/";
                }
            }
            if( base.endsWith("/")) {
                if( file.startsWith("/")) {
                    base = base.substring(0, base.lastIndexOf("/"));
                }
            }
            // Other asset types return just the directory path with its trailing "/". For HSS, for
            // example, with id "42" and manifest "movie", ".../42/movie.ism/Manifest" is appended.
            if( Identifier.SEGMENTED_ASSET_IDENTIFIER_HLS == assetType) {
                file = file + downloadLocalId + "/playlist.m3u8";
            } else if (Identifier.SEGMENTED_ASSET_IDENTIFIER_HSS == assetType) {
                file = file + downloadLocalId + "/" + manifestName + ".ism/Manifest";
            } else if (Identifier.SEGMENTED_ASSET_IDENTIFIER_MPD == assetType) {
                file = file + downloadLocalId + "/playlist.mpd";
            }

            return base + file;

        }

    /**
     * This maps our backplane response to the download result
     *
     * @param orinal the orinal result begin sent from a backplane request
     * @return the verison of the result that should be sent
     */
    public static int backplaneResponseCodeToResult(int orinal) {
        CnCLogger.Log.d("backplaneResultOrdinal " + orinal);
        // Codes not listed, including API_FAILURE and all negative codes not handled here, map to
        // 1. Note that SUCCESS maps to 0 and INVALID_LICENSE (5) stays 5.
        int retVal = 1;
        switch ( orinal ) {
            case BackplaneResponseCode.SUCCESS:
                retVal = 0;
                break;
            case BackplaneResponseCode.DEVICE_DOWNLOAD_LIMIT_REACHED:
                retVal = 3;
                break;
            case BackplaneResponseCode.INVALID_CREDENTIALS:
                retVal = 4;
                break;
            case BackplaneResponseCode.INVALID_LICENSE:
                retVal = 5;
                break;
            case BackplaneResponseCode.UNREGISTERED_DEVICE:
                retVal = 2;
                break;
            default:
                retVal = 1;
                break;
        }
        return retVal;
    }

    /**
     * Queries the context to retrieve the application's receivers
     * @param context The application context
     * @return An array of receivers found within the manifests
     */
    public static ActivityInfo[] appReceivers(Context context) {
        PackageManager pm = context.getPackageManager();
        ActivityInfo [] receivers = null;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);

            CnCLogger.Log.i("Package name: " +info.packageName);
            CnCLogger.Log.i("Context Package name: " +context.getPackageName());

            receivers = info.receivers;
        } catch (PackageManager.NameNotFoundException e) {
            CnCLogger.Log.e("cannot find own package", e);
            receivers = new ActivityInfo[0];
        }
        return receivers;
    }

    private static final AtomicReference <Class<? extends VirtuosoServiceStarter>> serviceStarterClassRef = new AtomicReference<Class<? extends VirtuosoServiceStarter>>(null);
    /**
     * Returns application's {@link VirtuosoServiceStarter}
     * @param context the application's context
     * @return The VirtuosoServiceStarter for the application
     */
    public static Class<? extends VirtuosoServiceStarter> appsServiceStarterClass (Context context) {
        // The first successful lookup wins through compareAndSet. A lookup that finds nothing
        // stores null, so the scan runs again on the next call.
        if(serviceStarterClassRef.get() == null) {
            serviceStarterClassRef.compareAndSet(null, new ClassLookupTask<Class<? extends VirtuosoServiceStarter>>(){
                Class<? extends VirtuosoServiceStarter> lookup() {
                    // Every manifest receiver is loaded in turn. Classes that are missing or
                    // cannot be linked are skipped, so one bad entry does not stop the search.
                    for (ActivityInfo r : appReceivers(context)) {
                        try {
                            Class<?> clazz = classFromManifestName(context, r.name);
                            CnCLogger.Log.d("checking %s ", r.name);
                            if (isServiceStarter(clazz)) {
                                CnCLogger.Log.d("Found ServiceStarter for %s handled ", r.name);
                                return clazz.asSubclass(VirtuosoServiceStarter.class);
                            }
                        } catch (ClassNotFoundException e) {
                            CnCLogger.Log.d("ClassNotFoundException for %s handled ", r.name);
                        } catch (NoClassDefFoundError e) {
                            CnCLogger.Log.d("NoClassDefFoundError for %s handled ", r.name);
                        }
                    }
                    CnCLogger.Log.e("ServiceStarter Not Found");
                    return null;
                }
            }.lookup());
        }
        return serviceStarterClassRef.get();
    }

    public static boolean isServiceStarter(Class<?> clazz) {
        if(clazz == null) return false;

        return VirtuosoServiceStarter.class.isAssignableFrom(clazz);
    }

    public static boolean isSubscriptionsService(Class<?> clazz) {
        if(clazz == null) return false;

        return SubscriptionsService.class.isAssignableFrom(clazz);
    }

    /**
     * Checks whether a foreground process lists this application's package.
     * Always <code>false</code> on API levels up to 20.
     * @param context The application's 'Context"
     * @return <code>true</code> if the application is in the background
     */
    public static boolean appIsInBackground(Context context) {
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT > 20 ) {
                // A package counts as in the foreground when it appears in any process with
                // foreground importance. Up to API 20 the method always reports foreground. A
                // NullPointerException, for example from a null process list, leaves the default
                // of background.
                for (ActivityManager.RunningAppProcessInfo proc : am.getRunningAppProcesses() ) {
                    if(proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String pkg : proc.pkgList) {
                            if (pkg.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                isInBackground = false;
            }

        } catch (NullPointerException e) {
            CnCLogger.Log.e("Exception determining if app is in background: " + e);
        }
        return isInBackground;
    }

    private abstract static class ClassLookupTask<T> {
    }

    private static final AtomicReference<Class<? extends SubscriptionsService>> subscriptionServiceClassRef = new AtomicReference<Class<? extends SubscriptionsService>>(null);
    /**
     * Returns application's subscriptions service class
     * @param context the application's context
     * @return The SubscriptionsService for the application
     */
    public static Class<?> appsSubscriptionServiceClass(Context context) {
        if (subscriptionServiceClassRef.get() == null) {
            // This follows the same rule as the service starter: the first non-null result is
            // kept, and a null result is looked up again next time.
            subscriptionServiceClassRef.compareAndSet(null, new ClassLookupTask<Class<? extends SubscriptionsService>>() {
                Class<? extends SubscriptionsService> lookup() {
                    for (ServiceInfo s : appServices(context)) {
                        try {
                            Class<?> clazz = classFromManifestName(context, s.name);
                            if (isSubscriptionsService(clazz)) {
                                CnCLogger.Log.d("Found SubscriptionService %s  ", s.name);
                                return clazz.asSubclass(SubscriptionsService.class);
                            }
                        } catch (ClassNotFoundException e) {
                            CnCLogger.Log.d("ClassNotFoundException for %s handled ", s.name);
                        } catch (NoClassDefFoundError e) {
                            CnCLogger.Log.d("NoClassDefFoundError for %s handled ", s.name);
                        }
                    }
                    CnCLogger.Log.w("SubscriptionService Not Found");
                    return null;
                }
            }.lookup());
        }
        return subscriptionServiceClassRef.get();
    }

    /**
     * Queries the context to retrieve the application's services
     * @param context The application context
     * @return An array of services found within the manifests
     */
    public static ServiceInfo[] appServices(Context context) {
        PackageManager pm = context.getPackageManager();
        ServiceInfo [] services = null;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);

            CnCLogger.Log.i("Package name: " +info.packageName);

            CnCLogger.Log.i("Context Package name: " +context.getPackageName());

            services = info.services;
        } catch (PackageManager.NameNotFoundException e) {
            CnCLogger.Log.e("cannot find own package", e);
            services = new ServiceInfo[0];
        }
        return services;
    }

    /**
     * Resolves a class named in the manifest. A name starting with "." is first tried relative to the
     * package, then the name is tried as given, and finally prefixed with the package name.
     * @param context The application context
     * @param className The class name from the manifest
     * @return The Class object.
     * @throws ClassNotFoundException if the class could not be found
     */
    public static Class<?> classFromManifestName(Context context, String className) throws ClassNotFoundException {
        String packageName = context.getPackageName();
        try {
            // A name starting with "." is first resolved relative to the application package. If
            // that fails, the later attempts use the package-prefixed name, not the original one.
            if (className.startsWith(".")) {
                CnCLogger.Log.dev("Package name is: "+packageName);
                className = packageName + className;
                CnCLogger.Log.dev("FQN: "+className);
                // Classes are loaded with initialize=false, so static initializers of scanned
                // manifest classes do not run just because they were checked.
                return Class.forName(className, false, context.getClassLoader());
            }
        } catch (ClassNotFoundException e) {

        }
        try {
            CnCLogger.Log.d("Do not need packaged name FQN: "+className);
            return Class.forName(className, false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            try {
                // The last fallback joins the package and class with "/" and tries a final load.
                // If that also fails, the ClassNotFoundException reaches the caller.
                if( ! className.startsWith(packageName)) {
                    className = packageName + "/" + className;
                    CnCLogger.Log.d("FQN: "+className);
                    return Class.forName(className, false, context.getClassLoader());
                }
            } catch (ClassNotFoundException ex) {
                // fall through to the last attempt below
            }
            return Class.forName(className, false, context.getClassLoader());
        }
    }

    private static SharedCookieStore cookieStore = null;

    /**
     * This method checks for cookie handler and sets the correct handler if needed.
     */
    public static void checkCookieHandler() {
        try {
            // A new cookie manager is installed when none has been built yet, or when something
            // has cleared the process-wide default. This replaces the default handler for all of
            // java.net in the process.
            if (cookieStore == null || CookieHandler.getDefault() == null) {
                final Context context = getApplicationContext();
                final String authority = getAuthority(context);
                cookieStore = SharedCookieStore.getInstance(context, authority);
                CookieManager manager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
                CookieHandler.setDefault(manager);
            }
        } catch (SecurityException e) {
            CnCLogger.Log.w("Cookies unavailable due to security exception");
        }
    }

    private static SSLSocketFactory sharedSocketFactory = null;
    private static X509TrustManager sharedTrustManager = null;

    /**
     * This method retrieves the {@link SSLSocketFactory} when using secure HTTP connections
     * @return The SSLSocketFactory
     */
    public static SSLSocketFactory getSharedSSLSocketFactory() {
        // The factory is built lazily. refreshSharedSSLSocketFactory is synchronized, but this
        // null check is not, so two first callers may each build one. The last one to be built is
        // kept.
        if(sharedSocketFactory == null) refreshSharedSSLSocketFactory();
        return sharedSocketFactory;
    }

    public static X509TrustManager getSharedX509TrustManager() {
        // The trust manager is set as a side effect of building the factory. So a null factory,
        // and not a null trust manager, triggers the refresh.
        if(sharedSocketFactory == null) refreshSharedSSLSocketFactory();
        return sharedTrustManager;
    }

    public synchronized static void refreshSharedSSLSocketFactory() {
        SSLSocketFactory tmp;
        try {
            Context context = getApplicationContext();
            String authority = getAuthority(context);
            String kspath = null;
            try {
                // A missing keystore path is logged and passed on as null. Whether the extension
                // accepts null is decided inside VSInternalExtension.
                kspath = RegistryInstance.getInstance(context.getContentResolver(), authority).get(EXTRA_ROOT_KEYSTORE_DIR);
            } catch ( Exception e ) {
                CnCLogger.Log.w("Could not retrieve root security path for SSL");
            }

            VSInternalExtension ext = new VSInternalExtension(kspath, authority);
            TrustManager[] trustManagers = ext.getTrustManagerFactory().getTrustManagers();
            if(trustManagers.length > 0) {
                for (int TrustManagerIndex = 0; TrustManagerIndex < trustManagers.length; TrustManagerIndex += 1) {
                    if (trustManagers[TrustManagerIndex] instanceof X509TrustManager) {
                        // The first X509 trust manager found is kept. If none is found, or the
                        // build fails, a trust manager from an earlier refresh stays in place.
                        sharedTrustManager = (X509TrustManager) trustManagers[TrustManagerIndex];
                        break;
                    }
                }

            }
            tmp = (SSLSocketFactory) ext.getSSLSocketFactory();
        } catch(Exception e) {
            CnCLogger.Log.e("problem loading socket factory for common use", e);
            // On any failure the platform default socket factory is used, so HTTPS connections
            // still get a factory.
            tmp = (SSLSocketFactory)SSLSocketFactory.getDefault();
        }
        sharedSocketFactory = tmp;
    }

    /**
     * If we're running on Android API levels 16 through 21
     * we explicitly configure the {@link OkHttpClient.Builder} to accept TLS 1.2
     * @param builder An {@link OkHttpClient.Builder} instance
     * @return the (possibly reconfigured) {@link OkHttpClient.Builder}
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder builder) {
        // Only API levels 16 to 21 are changed. The list order makes the TLS 1.2-only spec
        // preferred, followed by compatible TLS and then cleartext.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                builder.connectionSpecs(specs);
            } catch (Exception exc) {
                CnCLogger.Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }
        return builder;
    }

    /**
     * Check the server error specifically for custom channel
     * @param connection HTTP URL Connection
     *
     * @return 7 if a 401 is configured to be treated as an external lock, otherwise -1
     */
    public static int checkCustomServerErrors(HttpURLConnection connection) {
        try {
            int serverResponseCode = connection.getResponseCode();
            // Only a 401 can give a custom code, and only when settings ask for authentication
            // errors to be treated as an external lock. An IOException while reading the status
            // gives -1.
            if (serverResponseCode == 401) {
                Context context = CommonUtil.getApplicationContext();
                if (context != null) {
                    Settings settings = Settings.getInstance(context, getAuthority(context));
                    if (settings.getAuthenticationErrorAsExternalLock()) {
                        // The 7 returned here is the value that
                        // getFileDownloadCompletionForCustomError maps to
                        // BLOCKED_EXTERNAL_SIMULTANEOUS_DOWNLOADS. The two values must stay in
                        // step.
                        return 7;
                    }
                }
            }
        } catch (IOException e) {
        }
        return -1;
    }

    /**
     * Return the migrated error code for custom status for client side specific error code
     *
     * @param httpFailureError Http failure error
     * @return The migrated http error code to {@link FileDownloadCompletion Download codes}
     */
    public static int getFileDownloadCompletionForCustomError(int httpFailureError) {
        switch (httpFailureError) {
            case 7:
                return  FileDownloadCompletion.BLOCKED_EXTERNAL_SIMULTANEOUS_DOWNLOADS;
            default:
                return  FileDownloadCompletion.BLOCKED_UNKNOWN;
        }
    }

    public static double toMbytes(double bytes) {
        if ( bytes < 0.0 ) {
            // Negative byte counts are sentinels. Exactly -1000 is kept as -1000. Any other
            // negative value, including fractions above -1001, becomes -1. The (int) cast
            // truncates, so -1000.7 also counts as -1000.
            if ( (int)bytes == -1000 ) {
                return -1000.0;
            }
            else {
                return -1.0;
            }
        }
        else {
            double megaByte = 1024.0 * 1024.0;
            return  (bytes / megaByte);
        }
    }

    public static double toBytes(double megabytes) {
        if (megabytes < 0.0) {
            // Any negative input gives -1, so a negative quota or limit stays negative after
            // conversion. 0 MB stays 0.
            return -1.0;
        }
        else {
            double megaByte = 1024.0 * 1024.0;
            return  (megabytes * megaByte);
        }
    }

    public static long toBytes(long megabytes) {
        if (megabytes < 0) {
            return -1;
        }
        else {
            long megaByte = 1024 * 1024;
            // There is no overflow check. Values above about 8.8 million million megabytes wrap
            // around. A negative input gives -1, meaning "no limit".
            return  (megabytes * megaByte);
        }
    }

    public static final class Parser {
        private static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        public static HttpURLConnection getConnection(URL url) throws IOException {
            CommonUtil.checkCookieHandler();
            HttpURLConnection connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                // Every HTTPS connection gets the shared socket factory and the platform default
                // hostname verifier. The cookie handler is set up before the connection is opened.
                httpsConnection.setSSLSocketFactory(CommonUtil.getSharedSSLSocketFactory());
                httpsConnection.setHostnameVerifier(hostnameVerifier);
            }
            return connection;
        }
    }

    public static class DoubleCompare {
        private DoubleCompare() {};

        public static boolean equals(double value, double other) {
            // Differences below 1e-05 count as equal. greaterThan and lessThan need a gap larger
            // than the tolerance, so values close together are neither greater nor less.
            return value == other || Math.abs(value - other) < 1e-05;
        }

        public static boolean equals(double value, double other, double tolerance) {
            return value == other || Math.abs(value - other) < tolerance;
        }

        public static boolean greaterThan(double value, double other) {
            return greaterThan(value, other, 1e-05);
        }

        public static boolean lessThan(double value, double other) {
            return lessThan(value, other, 1e-05);
        }

        public static boolean greaterThan(double value, double other, double tolerance) {
            return value - other > tolerance;
        }

        public static boolean lessThan(double value, double other, double tolerance) {
            return other - value > tolerance;
        }
    }

    public static final class FileHelpers {
        private FileHelpers() {};

        public static boolean fileExists(String path) {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            try {
                File file = new File(path);
                // Directories do not count as files here. A SecurityException also gives false.
                return file.exists() && !file.isDirectory();
            } catch (SecurityException e) {
                CnCLogger.Log.d("This exception was caught and handled gracefully and is logged only for tracking.", e);
                return false;
            }
        }

        public static long getFileSize(String path) {
            if (path != null && path.length() != 0) {
                return getFileSize(new File(path));
            }
            return 0L;
        }

        public static long getFileSize(File file) {
            // A missing file gives 0, which looks the same as an empty file.
            if (file.exists()) {
                return file.length();
            }
            return 0L;
        }
    }

    public static final class Directory {
        public static final String FILL_DISK_ROOT = "fdr";
        public static final String IMAGE_SHARE = "images";
        public static final String KEYSTORE_ROOT = "ks";
        public static final String MEDIA_ROOT = "media";
        public static final String NOMEDIA_FILENAME = ".nomedia";
        public static final String ROOT = "virtuoso";
        public static final String SAVE_ROOT = "savedVirtuosoMedia";

        private Directory() {};

        public static boolean mkdirs(File file) {
            if (file == null) {
                return false;
            }
            boolean exists = file.exists();
            boolean parentCreated;
            if (!exists) {
                // This recurses up to the first parent that exists. A parent that already existed
                // is reported as not created, and then this directory is not made. So the method
                // only creates a directory whose parent it created itself, or returns whether it
                // already exists.
                parentCreated = mkdirs(file.getParentFile());
                if (parentCreated) {
                    exists = file.mkdir();
                }
            } else {
                parentCreated = false;
            }
            CnCLogger.Log.d("mkdir of %s resulted in created: %s && parent_created: %s", file.getAbsolutePath(), exists,
                    parentCreated);
            return exists;
        }

        public static boolean mkdirs(String path) {
            return mkdirs(new File(path));
        }

        public static String getExpectedROOTPath(Context context) {
            File file = externalPath(context, "virtuoso");
            return file == null ? "" : file.getAbsolutePath();
        }

        public static boolean createRoot(Context context) {
            File file = externalPath(context, "virtuoso");
            if (file == null) {
                CnCLogger.Log.e("Retrieving ROOT path failed. ");
                return false;
            }
            // If mkdirs reports failure, the root is still accepted when another caller has
            // created it in the meantime.
            if (!file.exists() && !mkdirs(file)) {
                return file.exists();
            }
            return true;
        }

        public static boolean createFillDiskRoot(Context context) {
            File file = externalPath(context, "fdr");
            if (file == null) {
                return false;
            }
            if (file.exists()) {
                return true;
            }
            return mkdirs(file);
        }

        public static String getFillDiskRoot(Context context) {
            createFillDiskRoot(context);
            File file = externalPath(context, "fdr");
            if (file != null) {
                return file.getAbsolutePath();
            }
            return "";
        }

        public static boolean createMediaRoot(Context context) {
            StringBuilder builder = new StringBuilder();
            String root = getRoot(context);
            if (TextUtils.isEmpty(root)) {
                CnCLogger.Log.e("DIRECTORY create Root first");
                return false;
            }
            CnCLogger.Log.d("Retrieved root path of: '%s' .", root);
            String path = builder.append(root).append("/").append("media").append("/").toString();
            File file = new File(path);
            CnCLogger.Log.d("Attempting to create Media root '%s' .", path);
            if (file.exists()) {
                CnCLogger.Log.d("DIRECTORY Media Root exists");
                return true;
            }
            if (!mkdirs(file)) {
                CnCLogger.Log.e("Did not create directorys ");
                if (file.exists()) {
                    CnCLogger.Log.d("DIRECTORY Media Root created");
                    return true;
                }
                return false;
            }
            CnCLogger.Log.d("DIRECTORY media root created okay");
            return true;
        }

        public static String getExpectedKSPath(Context context) {
            File file = externalPath(context, "virtuoso/ks");
            return file == null ? "" : file.getAbsolutePath();
        }

        public static String getKeystoreRoot(Context context) {
            File file = externalPath(context, "virtuoso/ks");
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            }
            return "";
        }

        public static String createKeyStoreRoot(Context context) {
            if (!createRoot(context)) {
                return null;
            }
            String root = getRoot(context);
            if (TextUtils.isEmpty(root)) {
                return null;
            }
            String path = root + "/ks/";
            File file = new File(path);
            if (!file.exists() && !mkdirs(file)) {
                return null;
            }
            return path;
        }

        public static boolean createSaveRoot(Context context) {
            File file = externalPath(context, "savedVirtuosoMedia", false);
            if (file == null) {
                return false;
            }
            if (file.exists()) {
                return true;
            }
            return mkdirs(file);
        }

        public static String getExpectedMediaPath(Context context) {
            File file = externalPath(context, "virtuoso/media");
            return file == null ? "" : file.getAbsolutePath();
        }

        public static boolean createNoMediaFile(Context context) {
            StringBuilder builder = new StringBuilder();
            String root = getRoot(context);
            if (TextUtils.isEmpty(root)) {
                return false;
            }
            StringBuilder pathBuilder = builder.append(root).append("/").append(".nomedia");
            File file = new File(pathBuilder.toString());
            if (!file.exists()) {
                try {
                    return file.createNewFile();
                } catch (IOException e) {
                    return false;
                }
            }
            return true;
        }

        public static boolean createImageSharingDirectory(Context context) {
            String root = getRoot(context);
            if (TextUtils.isEmpty(root)) {
                return false;
            }
            File file = new File(root + "/images");
            if (!file.exists()) {
                return mkdirs(file);
            }
            return true;
        }

        public static String getRoot(Context context) {
            File file = externalPath(context, "virtuoso");
            if (file != null) {
                return file.getAbsolutePath();
            }
            return "";
        }

        public static String getRootOrNull(Context context) {
            File file = externalPath(context, "virtuoso");
            if (file != null) {
                return file.getAbsolutePath();
            }
            return null;
        }

        public static String getMediaRoot(Context context) {
            File file = externalPath(context, "virtuoso/media");
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            }
            return "";
        }

        public static String getSaveRoot(Context context) {
            File file = externalPath(context, "savedVirtuosoMedia", false);
            if (file != null) {
                return file.getAbsolutePath();
            }
            return "";
        }

        public static String getSharedImageRoot(Context context) {
            File file = externalPath(context, "virtuoso/images");
            if (file != null) {
                return file.getAbsolutePath();
            }
            return "";
        }

        private static File externalPath(Context context, String subPath) {
            return externalPath(context, subPath, true);
        }

        /**
         * Builds a path below the app's external files directory, or below the external storage
         * directory when {@code useExternalFilesDir} is false or that call is unavailable.
         */
        private static File externalPath(Context context, String subPath, boolean useExternalFilesDir) {
            ExternalStorageInfo storageInfo = ExternalStorageInfo.getInstance();
            // Storage state is read again on every path lookup. A path is refused only when the
            // media is both unmounted and not writable. Mounted storage, or storage that is still
            // writable, goes on.
            storageInfo.update();
            if (!storageInfo.isMounted()) {
                CnCLogger.Log.w("Issue Retrieving ROOT path . media not mounted. ");
                if (!storageInfo.isWritable()) {
                    CnCLogger.Log.w("Issue Retrieving ROOT path . media not writable. ");
                    return null;
                }
            }
            CnCLogger.Log.d("Storage is okay");
            StringBuilder builder = new StringBuilder();
            File baseDir;
            if (useExternalFilesDir) {
                if (context == null) {
                    CnCLogger.Log.e("getExternalPath: context is null");
                    return null;
                }
                CnCLogger.Log.d("Trying to use external cache");
                baseDir = null;
                try {
                    // A null external files dir gives null directly. Only NoSuchMethodError falls
                    // back to the external storage directory.
                    baseDir = context.getExternalFilesDir(null);
                    if (baseDir == null) {
                        CnCLogger.Log.d("getExternalFilesDir no access to root..");
                        return null;
                    }
                } catch (NoSuchMethodError e) {
                    CnCLogger.Log.d("This exception was gracefully handled and is logged only for tracking purposes.",
                            e);
                    useExternalFilesDir = false;
                }
            } else {
                baseDir = null;
            }
            if (!useExternalFilesDir) {
                CnCLogger.Log.d("External cache not available will try to use external storage directory");
                baseDir = Environment.getExternalStorageDirectory();
            }
            if (baseDir == null) {
                CnCLogger.Log.d("External Storage not available will return null");
                return null;
            }
            builder.append(baseDir.getAbsolutePath());
            builder.append("/");
            // The returned directory always ends with "/". Callers that append segments get paths
            // such as ".../virtuoso//media/", which the file system accepts.
            if (subPath != null) {
                builder.append(subPath);
                builder.append("/");
            }
            String path = builder.toString();
            CnCLogger.Log.d("Attempt to use path " + path);
            return new File(path);
        }

        public static double getSize(String path) {
            if (TextUtils.isEmpty(path)) {
                return 0.0;
            }
            File file = new File(path);
            if (file.exists()) {
                return file.isDirectory() ? getDirSize(file) : file.length();
            }
            return 0.0;
        }

        public static double getDirSize(File dir) {
            File[] files = dir.listFiles();
            double total = 0.0;
            // listFiles() returns null for unreadable directories, which would throw here. Sizes
            // are summed as doubles so very large trees do not overflow.
            for (File child : files) {
                double size;
                if (child.isFile()) {
                    CnCLogger.Log.d(child.getName() + " " + child.length());
                    size = child.length();
                } else {
                    size = getDirSize(child);
                }
                total += size;
            }
            return total;
        }
    }

    public static final class NetworkHelpers {
        private NetworkHelpers() {};

        public static boolean networkStatusOK(Context context, boolean cellAllowed) {
            CnCLogger.Log.v("checking networkStatusOK");
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                // On mobile without cell permission this returns false even if the network is up.
                // Otherwise availability is reported, not whether the network is connected.
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE && !cellAllowed) {
                    CnCLogger.Log.d(" network not okay type is mobile but no cell quota ");
                    return false;
                }
                return activeNetworkInfo.isAvailable();
            }
            CnCLogger.Log.d(" no network info");
            return false;
        }

        public static boolean isConnected(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            return activeNetworkInfo.isConnectedOrConnecting();
        }

        public static boolean isCell(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        public static void logNetwork(Context context) {
            if (context == null) {
                CnCLogger.Log.e("cannot log network invalid context of null");
                return;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                CnCLogger.Log.d("cannot log network invalid ConnectivityManager of null");
            } else {
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                if (activeNetworkInfo == null) {
                    CnCLogger.Log.d("cannot log network invalid NetworkInfo of null");
                } else {
                    dump(activeNetworkInfo);
                }
            }
            dump((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        }

        public static String wifiIpAddress(Context context) {
            int ipAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
            // WifiManager gives the IPv4 address in little-endian order. It is reversed on
            // little-endian hosts so InetAddress reads it in network order. BigInteger.toByteArray
            // can return fewer or more than four bytes, for example for addresses with a leading
            // zero byte, which makes getByAddress fail and gives "localhost".
            byte[] addressBytes = BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)
                    ? Integer.reverseBytes(ipAddress) : ipAddress).toByteArray();
            String hostAddress;
            try {
                hostAddress = InetAddress.getByAddress(addressBytes).getHostAddress();
            } catch (UnknownHostException e) {
                CnCLogger.Log.e("WIFIIP Unable to get host address.");
                hostAddress = "localhost";
            }
            return hostAddress;
        }

        public static boolean isStreamable(NetworkInfo info) {
            // Wi-Fi always counts as streamable. Mobile counts only for the subtypes listed in
            // is3g.
            return info != null && (info.getType() == ConnectivityManager.TYPE_WIFI
                    || info.getType() == ConnectivityManager.TYPE_MOBILE && is3g(info.getSubtype()));
        }

        public static void dump(NetworkInfo info) {
            if (info == null) {
                CnCLogger.Log.w("NetworkInfo is null: There is no connection");
                return;
            }
            CnCLogger.Log.d("isAvailable: " + info.isAvailable());
            CnCLogger.Log.d("isConnected: " + info.isConnected());
            CnCLogger.Log.d("isConnectedOrConnecting: " + info.isConnectedOrConnecting());
            CnCLogger.Log.d("isRoaming: " + info.isRoaming());
            CnCLogger.Log.d("getState: " + info.getState());
            CnCLogger.Log.d("getDetailedState: " + info.getDetailedState());
            CnCLogger.Log.d("getReason: " + info.getReason());
            CnCLogger.Log.d("getTypeName: " + info.getTypeName());
            CnCLogger.Log.d("getSubTypeName: " + info.getSubtypeName());
            CnCLogger.Log.d("isFailOver: " + info.isFailover());
        }

        public static void dump(WifiManager manager) {
            try {
                if (manager == null) {
                    CnCLogger.Log.w("WifiManager is null: There is no WIFI");
                    return;
                }
                CnCLogger.Log.d("isWifiEnabled: " + manager.isWifiEnabled());
                CnCLogger.Log.d("getWifiState: " + wifiStateToString(manager.getWifiState()));
                CnCLogger.Log.d("getConnectionInfo: " + manager.getConnectionInfo());
            } catch (Exception e) {
                CnCLogger.Log.e("Caught exception having a dump: " + e);
            }
        }

        // network subtypes treated as 3G or better
        public static boolean is3g(int subtype) {
            // Only the subtype values listed here count. Everything else, including unknown
            // values, is treated as slower.
            return subtype == 3 || subtype == 7 || subtype == 5 || subtype == 6 || subtype == 8 || subtype == 10 || subtype == 9 || subtype == 12
                    || subtype == TelephonyManager.NETWORK_TYPE_LTE || subtype == TelephonyManager.NETWORK_TYPE_HSPAP;
        }

        public static String wifiStateToString(int state) {
            // Codes outside 0 to 3 are reported as unknown and do not throw.
            switch (state) {
                case 0:
                    return "WIFI_STATE_DISABLING";
                case 1:
                    return "WIFI_STATE_DISABLED";
                case 2:
                    return "WIFI_STATE_ENABLING";
                case 3:
                    return "WIFI_STATE_ENABLED";
                default:
                    return "WIFI_STATE_UNKNOWN";
            }
        }
    }

    public static final class DeviceUidUtils {
        private DeviceUidUtils() {};

        public static String getUid(Context context) {
            return readStoredUid(context);
        }

        public static String getOrSetUid(Context context) {
            String uid = readStoredUid(context);
            CnCLogger.Log.i("Stored uid is: " + uid);
            if (TextUtils.isEmpty(uid)) {
                uid = androidId(context);
                if (TextUtils.isEmpty(uid)) {
                    uid = generateUid();
                }
                // The chosen ID is written with commit(), so the write is synchronous. Later calls
                // return the stored value and do not derive a new one.
                storeUid(context, uid);
            }
            return uid;
        }

        private static String androidId(Context context) {
            String id = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
            // The Android ID is rejected when empty or equal to this fixed value. The string join
            // turns a null ID into "null", which passes this check.
            if (TextUtils.isEmpty(id) || id.equals("9774d56d682e549c")) {
                CnCLogger.Log.w("Problem with manufacturer's Android ID: " + id);
                id = null;
            }
            CnCLogger.Log.i("getAndroidId(): android id is: " + id);
            return id;
        }

        private static String generateUid() {
            String id = UUID.randomUUID().toString();
            CnCLogger.Log.i("getAndroidId(): client produced failsafe ID of: " + id);
            return id;
        }

        private static String readStoredUid(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("virtuoso_device_uuid_key", null);
        }

        private static void storeUid(Context context, String uid) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("virtuoso_device_uuid_key", uid)
                    .commit();
        }
    }

    public static final class LicenseVerifier {
        private final IInternalBackplaneSettings settings;
        private final RegistryInstance registry;
        private final Context context;
        private final String authority;
        private final VirtuosoClock clock;

        public LicenseVerifier(IInternalBackplaneSettings settings, RegistryInstance registry) {
            this.settings = settings;
            this.registry = registry;
            context = settings.context();
            authority = settings.authority();
            // The clock is reloaded once when the verifier is built. verify() reloads it again
            // before using it, so a long-lived verifier does not keep using stale clock state.
            clock = VirtuosoClock.getInstance(context, authority).reloadIfNeeded();
        }

        public InstallDateValues installDatevalues() {
            return new InstallDateValues(readInstallDate());
        }

        /**
         * Reads the install date stored as "date:hash" and returns it only if the hash matches.
         */
        private long readInstallDate() {
            // The registry entry "ids" must have exactly two colon-separated parts, "date:hash".
            // Anything else, including an extra colon, is treated as not present and returns -1.
            String ids = registry.get("ids");
            long installDate = -1L;
            if (TextUtils.isEmpty(ids)) {
                return -1L;
            }
            String[] parts = ids.split(":");
            if (parts.length != 2) {
                return -1L;
            }
            // The hash is taken over the date text placed on both sides of a fixed string. It must
            // match the stored text exactly, so re-encoding or padding the stored hash would break
            // verification.
            String salted = parts[0] + "SALT_PLACEHOLDER" + parts[0];
            String digest;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.reset();
                // BigInteger.toString(16) drops leading zeros. The stored hash must be written the
                // same way, without padding to 64 characters.
                digest = new BigInteger(1, messageDigest.digest(salted.getBytes())).toString(16);
            } catch (NoSuchAlgorithmException e) {
                CnCLogger.Log.e("Caught NoSuchAlgorithmException during ids validation");
                // If SHA-256 is unavailable the digest becomes "0". A stored hash only matches in
                // that case if it is also "0".
                digest = "0";
            }
            if (!parts[1].equals(digest)) {
                return -1L;
            }
            try {
                // A date that is not a number leaves installDate at -1, so callers see the same
                // result as a missing entry.
                installDate = Long.parseLong(parts[0]);
            } catch (NumberFormatException e) {
                CnCLogger.Log.e("Caught NumberFormatException whilst retrieving ids");
            }
            return installDate;
        }

        /**
         * Each exit sets a distinct error code on the returned values. 0 means success, 3 means a
         * public or private key is missing, and 4 means the license key or signature is empty. The
         * earlier returns set 1, 2 and 5 to 10. Each setError call also refreshes the attached
         * license state.
         */
        public LicenseValues verify() {
            LicenseValues values = new LicenseValues();
            String licenseKey = settings.getLicenseKey();
            String licenseSignature = settings.getLicenseSignature();
            // Empty key or signature is checked first. Null keys are checked next. So when several
            // items are missing at once, error 4 wins over error 3.
            if (!TextUtils.isEmpty(licenseKey) && !TextUtils.isEmpty(licenseSignature)) {
                String publicKey = settings.getPublicKey();
                String privateKey = settings.getPrivateKey();
                if (publicKey != null && privateKey != null) {
                    // The signature is the hex HMAC-SHA256, keyed with the private key, of
                    // Base64(NO_WRAP) of the license key followed by the public key. The
                    // comparison is exact and case-sensitive against the lowercase hex that
                    // encodeHmacSHA256 produces.
                    String signedData = licenseKey + publicKey;
                    try {
                        if (!CommonUtil.encodeHmacSHA256(privateKey, Base64.encodeToString(signedData.getBytes(), Base64.NO_WRAP))
                                .equals(licenseSignature)) {
                            // A signature mismatch gives error 1. Any exception while computing
                            // the HMAC gives error 2. Both return before the license content is
                            // read.
                            return values.setError(1);
                        }
                    } catch (Exception e) {
                        CnCLogger.Log.e("Caught " + e.getClass().getSimpleName() + " during license validation");
                        return values.setError(2);
                    }
                    // The license key is Base64 of a JSON document. It is decoded only after the
                    // signature has matched, so a bad signature never reaches the JSON parser.
                    String licenseJson = new String(Base64.decode(licenseKey, Base64.NO_WRAP));
                    try {
                        // A missing max_sdk, expire_date or expire_days, or a key that is not
                        // JSON, throws a JSONException and becomes error 5. Values already stored
                        // on the result before the throw stay set.
                        JSONObject object = new JSONObject(licenseJson);
                        String maxSdk = object.getString("max_sdk");
                        long expireDate = object.getLong("expire_date");
                        long expireDays = object.getLong("expire_days");
                        values.setVersion(maxSdk);
                        values.setExpiryDate(expireDate);
                        values.setExpiryDays(expireDays);
                        // A max_sdk of "0.0" turns the SDK version check off completely.
                        if (!maxSdk.equals("0.0")) {
                            String[] current = VirtuosoSDK.VERSION.split("\\.");
                            String[] allowed = maxSdk.split("\\.");
                            if (allowed.length >= 1 && current.length >= 1) {
                                CnCLogger.Log.d("Has Major. allowed: " + allowed[0] + " current " + current[0]);
                                if (allowed[0].compareTo(current[0]) < 0) {
                                    CnCLogger.Log.d("Allowed Major is Less");
                                } else {
                                    CnCLogger.Log.d("Allowed Major OK");
                                }
                            }
                            if (allowed.length >= 2 && current.length >= 2) {
                                CnCLogger.Log.d("Has Minor. allowed: " + allowed[1] + " current " + current[1]);
                                if (allowed[1].compareTo(current[1]) < 0) {
                                    CnCLogger.Log.d("Allowed Minor is Less");
                                } else {
                                    CnCLogger.Log.d("Allowed Minor OK");
                                }
                            }
                            // Version parts are compared as strings, not numbers, and major and
                            // minor are checked separately. Any part of maxSdk that sorts lower
                            // than the current SDK version ends verification with error 6. The two
                            // blocks above only log.
                            if (allowed.length >= 1 && current.length >= 1 && allowed[0].compareTo(current[0]) < 0
                                    || allowed.length >= 2 && current.length >= 2 && allowed[1].compareTo(current[1]) < 0) {
                                CnCLogger.Log.e("License sdk version failed " + maxSdk + " < " + VirtuosoSDK.VERSION);
                                return values.setError(6);
                            }
                        }
                        // A clock that does not report itself trusted ends verification with error
                        // 10 before any expiry is checked, so the expiry values are never compared
                        // against an untrusted time.
                        if (!this.clock.reloadIfNeeded().trusted()) {
                            return values.setError(10);
                        }
                        // Both the trust check and this read go through reloadIfNeeded(), so the
                        // time used for expiry comes from the clock state that has just been
                        // checked.
                        long timeInSeconds = this.clock.reloadIfNeeded().timeInSeconds();
                        // An expire_date of zero or less means there is no absolute expiry.
                        // Otherwise the license fails with error 7 once the clock passes that
                        // epoch-second value.
                        if (expireDate > 0L && timeInSeconds > expireDate) {
                            return values.setError(7);
                        }
                        // An expire_days of zero or less disables the relative expiry. For
                        // example, 30 days becomes 30 * 86400 = 2592000 seconds, counted from the
                        // verified install date.
                        if (expireDays > 0L) {
                            long expirySeconds = expireDays * 86400L;
                            long installDate = readInstallDate();
                            // A relative expiry needs a verified install date. A missing,
                            // malformed or mismatched "ids" entry makes readInstallDate return a
                            // negative value, which fails with error 9 rather than passing.
                            if (installDate < 0L) {
                                return values.setError(9);
                            }
                            // This fails once now minus the allowed span is later than the install
                            // date. That is the same as now > installDate + expirySeconds, written
                            // so the install date is never added to.
                            if (timeInSeconds - expirySeconds > installDate) {
                                return values.setError(8);
                            }
                        }
                    } catch (JSONException e) {
                        return values.setError(5);
                    }
                    return values.setError(0);
                }
                return values.setError(3);
            }
            return values.setError(4);
        }

        public class InstallDateValues {
            public boolean verified = false;
            public long installDate = 0L;

            /**
             * The constructor argument is ignored and the install date is read again. An entry is
             * only counted as verified when it gives a positive date, so zero and -1 both mean
             * unverified.
             */
            private InstallDateValues(long storedInstallDate) {
                installDate = LicenseVerifier.this.readInstallDate();
                verified = installDate > 0L;
            }
        }
    }

    public static final class LicenseValues {
        private String version = null;
        private long expiryDate = -1L;
        private long expiryDays = -1L;
        private int error = -1;
        private final Common.LicenseError licenseState = new Common.LicenseError();

        LicenseValues() {
            this.licenseState.setError(this);
        }

        LicenseValues setVersion(String version) {
            this.version = version;
            return this;
        }

        LicenseValues setExpiryDate(long expiryDate) {
            this.expiryDate = expiryDate;
            return this;
        }

        LicenseValues setExpiryDays(long expiryDays) {
            this.expiryDays = expiryDays;
            return this;
        }

        LicenseValues setError(int error) {
            this.error = error;
            this.licenseState.setError(this);
            return this;
        }

        public int getError() {
            return error;
        }

        public Common.LicenseError getLicenseState() {
            return licenseState;
        }

        public String getVersion() {
            return version;
        }

        public long getExpiryDate() {
            return expiryDate;
        }

        public long getExpiryDays() {
            return expiryDays;
        }
    }

    public static class AtomicDouble extends Number implements Serializable {
        private static final long serialVersionUID = 3237917533316037535L;
        private AtomicLong bits;

        public AtomicDouble(double value) {
            this(Double.doubleToRawLongBits(value));
        }

        public AtomicDouble() {
            this(0.0);
        }

        public AtomicDouble(long rawBits) {
            bits = new AtomicLong(rawBits);
        }

        public final double get() {
            return Double.longBitsToDouble(bits.get());
        }

        public final void set(double value) {
            bits.set(Double.doubleToRawLongBits(value));
        }

        public final void setRawLongBits(long rawBits) {
            bits.set(rawBits);
        }

        public final double getAndSet(double value) {
            return Double.longBitsToDouble(bits.getAndSet(Double.doubleToRawLongBits(value)));
        }

        public final boolean compareAndSet(double expect, double update) {
            // The comparison uses raw bit patterns, so 0.0 and -0.0 are different values. A NaN
            // only matches a NaN with the same bits.
            return bits.compareAndSet(Double.doubleToRawLongBits(expect), Double.doubleToRawLongBits(update));
        }

        public final boolean weakCompareAndSet(long expect, long update) {
            return bits.weakCompareAndSet(Double.doubleToRawLongBits(expect), Double.doubleToRawLongBits(update));
        }

        public final double getAndIncrement() {
            double current;
            do {
                current = get();
            } while (!compareAndSet(current, 1.0 + current));
            return current;
        }

        public final double getAndDecrement() {
            double current;
            do {
                current = get();
            } while (!compareAndSet(current, current - 1.0));
            return current;
        }

        public final double getAndAdd(double delta) {
            double current;
            do {
                current = get();
            } while (!compareAndSet(current, current + delta));
            return current;
        }

        public final double incrementAndGet() {
            double current;
            double next;
            do {
                current = get();
                next = 1.0 + current;
            } while (!compareAndSet(current, next));
            return next;
        }

        public final double decrementAndGet() {
            double current;
            double next;
            do {
                current = get();
                next = current - 1.0;
            } while (!compareAndSet(current, next));
            return next;
        }

        public final double addAndGet(double delta) {
            double current;
            double next;
            do {
                current = get();
                next = current + delta;
            } while (!compareAndSet(current, next));
            return next;
        }

        public final double compareSetGet(double expect, double update) {
            // The value is read again after the attempt, so another thread's later write can show
            // up instead of the update.
            bits.compareAndSet(Double.doubleToRawLongBits(expect), Double.doubleToRawLongBits(update));
            return get();
        }

        public final double setAndGet(double value) {
            // This loop only ends once a swap succeeds, so the result is the same as set(value),
            // just with retries under contention.
            while (!compareAndSet(get(), value)) {}
            return value;
        }

        @Override
        public String toString() {
            return Double.toString(get());
        }

        @Override
        public int intValue() {
            return (int) get();
        }

        public long rawLongBits() {
            return bits.get();
        }

        @Override
        public long longValue() {
            return (long) get();
        }

        @Override
        public float floatValue() {
            return (float) get();
        }

        @Override
        public double doubleValue() {
            return get();
        }
    }

}
