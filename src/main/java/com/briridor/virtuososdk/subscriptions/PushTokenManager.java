package com.briridor.virtuososdk.subscriptions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.briridor.virtuososdk.backplane.RegisterPushRequest;
import com.briridor.virtuososdk.backplane.Request;
import com.briridor.virtuososdk.client.IPushRegistrationObserver;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import org.json.JSONObject;

import java.lang.ref.SoftReference;

/** Access to the appropriate push notification functions.
 * This implementation checks which type of Push notification system is available
 * for the device
 */
public class PushTokenManager {

    /**
     * No push notification system available
     */
    private static final int NONE=0;
    /**
     * Amazon ADM push notifications
     */
    private static final int ADM=1;
    /**
     * Google FCM push notifications
     */
    private static final int FCM=2;

    /**
     * The instance is held softly, so it may be recreated after memory pressure; it holds no
     * per-instance state, so this is harmless.
     */
    private static SoftReference<PushTokenManager> instance = null;

    private final static int type;
    static {
        // ADM is preferred: FCM is only considered when the ADM class is absent, and it needs both
        // Firebase and Play Services classes on the classpath.
        int connType = NONE;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            connType = ADM;
        } catch( ClassNotFoundException ex ) {
            try {
                Class.forName( "com.google.firebase.iid.FirebaseInstanceId");
                Class.forName( "com.google.android.gms.common.GoogleApiAvailability");
                connType = FCM;
            } catch( ClassNotFoundException ex2 ) {
                // neither push system is on the classpath
            }
        }
        type = connType;
        CnCLogger.Log.d("Setting Manager as type as : " + (type==FCM ? "FCM": type==ADM ? "ADM":"NONE"));
    }

    /**
     * Wake locks are keyed by an id carried in the starting intent; all access goes through
     * synchronisation on this map.
     */
    private final static SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    private static int wakeLockId = 1;


    private PushTokenManager(){

    }

    /** Obtain the implementation for the push token manager.
     *
     * @return the token manager to access device push registration functions.
     */
    public static PushTokenManager getInstance(){
        // The check and creation are not synchronised, so concurrent first calls may each build an
        // instance.
        PushTokenManager manager = null;
        if(instance!=null)
            manager = instance.get();
        if(manager==null) {
            manager = new PushTokenManager();
            instance = new SoftReference<>(manager);
        }
        return manager;
    }

    /** Performs any registration required to activate push processing on the device.
     *
     * @param context the context to perform registration in
     * @param observer if available, a push notification registration observer to respond to the application with regards to the success of the registration on the device locally.
     * Note that some constants indicate that problems with registration exist. These should be handled by the calling application.
     * @return an integer indicating the result of the registration.
     */
    public int register(Context context, IPushRegistrationObserver observer){
        // The result is -1 when no push system is present, 0 or -1 for ADM support, or the Play
        // Services availability code for FCM.
        int result = -1;
        switch (type) {
            case PushTokenManager.ADM:
                ADM adm = new ADM(context);
                result = 0;
                if (adm.isSupported()) {
                    // ADM registration is only started when no id exists yet; it completes
                    // asynchronously, so no id is returned here.
                    if (adm.getRegistrationId() == null) {
                        CnCLogger.Log.d("Registering with ADM");
                        adm.startRegister();
                    }
                } else {
                    result = -1;
                }
                break;
            case PushTokenManager.FCM:
                result = checkPlayServices(context);
                break;
            default:
                CnCLogger.Log.d("no registration process "+type);
                break;
        }
        if(observer!=null)
            observer.onServiceAvailabilityResponse(type, result);
        return result;
    }

    private int checkPlayServices(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(context);
        return result;
    }

    /**
     * Obtains the type of registration available on the device.
     * @return a string token type of the registration
     */
    public String tokenType(){
        switch (type){
            case ADM:
                return "adm";
            case FCM:
                return "gcm";
        }
        return null;
    }

    /**
     * Obtains the current registration id, from storage or from the device service, or null or empty if no registration is available.
     *
     * @param context the context used to access the push service.
     * @param clientPackage the client package
     * @return the registration Id
     */
    public String getRegistrationId(Context context, String clientPackage) {
        // The stored token wins; the push service is only queried when storage holds null or an
        // empty string.
        String registrationId = BackplaneSettings.getInstance(context,clientPackage).getDevicePushToken();
        if (TextUtils.isEmpty(registrationId)) {
            switch (type) {

                case PushTokenManager.ADM:
                    ADM adm = new ADM(context);
                    if (adm.isSupported()) {
                        registrationId = adm.getRegistrationId();
                        if (registrationId == null) {
                            CnCLogger.Log.d("no registration token for ADM attempting to register");
                            adm.startRegister();
                        }
                    }
                    break;
                case PushTokenManager.FCM:
                    // Firebase may not have been initialised in a separate service process, so
                    // initialisation is attempted from resources before asking for a token.
                    try {
                        // throws if Firebase has not been initialised in this process
                        FirebaseApp.getInstance();
                    } catch (IllegalStateException ex) {
                        CnCLogger.Log.d("Firebase not initialised in process attempting initialization");
                        Context applicationContext = context.getApplicationContext();
                        Context appContext = applicationContext;
                        if (null == appContext) appContext = context;
                        try {
                            FirebaseApp.initializeApp(applicationContext, FirebaseOptions.fromResource(appContext));
                        } catch( Exception ex2 ) {
                            CnCLogger.Log.w("Could not initialize firebase trying list", ex2);
                            for( FirebaseApp curr: FirebaseApp.getApps(context) ) {
                                CnCLogger.Log.w("Found app " + curr.getName());
                            }
                        }
                    }
                    // This is reached even when initialisation failed, in which case getInstance
                    // may throw.
                    try {
                        registrationId = FirebaseInstanceId.getInstance().getToken();
                    } catch (IllegalStateException ex3) {
                        CnCLogger.Log.w("Firebase unavailable in process, no token obtained", ex3);
                    }
                    break;
                default:
                    break;
            }
            // Only a non-empty token is saved, so a failed lookup is retried on the next call.
            if(!TextUtils.isEmpty(registrationId)) {
                storeRegistrationId(context, clientPackage, registrationId);
            }
        }
        return registrationId;
    }

    /**
     * Throws an unchecked exception if this package cannot be found.
     */
    private static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Register the registration id in underlying storage to enable retrieval (e.g. from an renewal of the push registration).
     * @param context the context
     * @param clientPackage the client package
     * @param registrationId the id obtained from the push service.
     */
    public void storeRegistrationId(Context context, String clientPackage, String registrationId) {
        // The app version code is stored alongside the token.
        BackplaneSettings.getInstance(context,clientPackage).setApplicationVersion(getVersionCode(context)).setDevicePushToken(registrationId).save();
    }

    /**
     * Registers the device token with the backplane server on a background thread.
     * @param context the context for the registration
     * @param packageName the client application package name
     */
    public void registerTokenWithServer(final Context context, final String packageName) {
        // The network request runs on a new thread, so this method returns at once and failures
        // are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
            Bundle data = new Bundle();
            RegisterPushRequest service = new RegisterPushRequest(context,packageName);
            JSONObject result =  service.executeToJson(context,data);
            boolean success = com.briridor.virtuososdk.backplane.Request.isSuccess(result);
            if (success) {
                CnCLogger.Log.i("GCM resgistraton ID successfully delivered to server");
            } else {
                CnCLogger.Log.w("GCM resgistraton ID cannot be delivered to server -- retry later");
            }
            }
        }).start();
    }

    /**
     * Start a service, keeping the device awake using a Wake Lock while the service is running.
     * The client application must hold "android.permission.WAKE_LOCK" permission in order to
     * use this class.
     *
     * @see android.content.Context#startService
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (wakeLocks) {
            // Set an ID in the intent so the service can call
            // completeWakefulIntent() to release this specific wakelock.
            int id = wakeLockId++;
            // When the counter overflows to a negative value it wraps back to 1, because 0 marks
            // an intent with no wake lock.
            if (wakeLockId <= 0) {
                wakeLockId = 1;
            }
            intent.putExtra("virtuoso.push.management.service.wakelockId", id);
            ComponentName comp = context.startService(intent);
            // When the service cannot be started no lock is taken, although the id has still been
            // written into the intent.
            if (comp == null) {
                return null;
            }

            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
            // Without reference counting, one release frees the lock however many times it was
            // acquired; the 60 second timeout bounds how long it is held if completion never
            // comes.
            wl.setReferenceCounted(false);
            // hold the lock for at most a minute
            wl.acquire(60000);
            wakeLocks.put(id, wl);
            return comp;
        }
    }

    /**
     * Called to remove a currently held wake lock associated with the given Intent, if any was
     * previously held.
     *
     * @param intent The Intent as originally generated by {@link #startWakefulService}.
     * @return Returns true if the intent carries a wake lock id, else false.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        // An id of 0 means the intent was not started by startWakefulService.
        int id = intent.getIntExtra("virtuoso.push.management.service.wakelockId", 0);
        if (id == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wl = wakeLocks.get(id);
            if (wl != null) {
                wl.release();
                wakeLocks.remove(id);
                return true;
            }

            CnCLogger.Log.w( "No active wake lock id #" + id);

            // True is still returned when the lock has already been released or timed out, since
            // the intent did carry an id.
            return true;
        }
    }
}
