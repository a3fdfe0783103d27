package com.briridor.virtuososdk.client.subscriptions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.Iterator;
import java.util.Map;

/**
 * This is a simple message handler which handles reception of push notification messages
 * (from FCM or ADM).  The logic here serves to send a sync broadcast, or else to forward
 * subscription sync requests to the app's Subscriptions Service.
 *
 *
 * Messages are received as map[String,String].
 *
 */
public class PushMessageHandler {

    /**
     * A Context is needed both to build the broadcast intent and to start the subscriptions
     * service.
     */
    private Context context;
    public PushMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * Generic method which takes a map of strings, packages the recognized ones into a simple
     * bundle, and sends this bundle to the sync broadcast receiver.  Subscription sync entries
     * are forwarded to the Subscriptions Service instead.
     * @param serviceType which service generated the push.  This matters for
     *                    unregistering devices.
     * @param message the map of data from the push message.
     */
    public void onMessageReceived(String serviceType, Map<String,String> message) {

        Bundle extras = new Bundle();

        // Unrecognised keys are logged and then ignored; only the three known keys cause any
        // action.
        Iterator<Map.Entry<String,String>> it = message.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            CnCLogger.Log.d("Push payload: " + key + '/' + value);

            // Sync requests have specific keys they recognize & support.
            if ("analytics_sync".equals(key) || "download_available".equals(key))  {
                extras.putString(key, value);
            } else if ("subscription_sync".equals(key)) {
                // A subscription_sync entry starts the subscriptions service straight away and is
                // not added to the sync broadcast.
                forwardSubscriptionSync(key, value, serviceType);
            }
        }

        // The broadcast is sent only when at least one sync key arrived; a push with only
        // subscription_sync or unknown keys sends none.
        if (extras.size() > 0) {
            CnCLogger.Log.d("Sending a sync broadcast from push");
            // Added after the size check, so the service type alone never triggers a broadcast.
            extras.putString("push_service_type", serviceType);
            Intent syncRequest = new Intent(context, CommonUtil.appsServiceStarterClass(context));
            syncRequest.setAction("virtuoso.intent.action.BACKPLANE_SYNC_DEVICE");
            syncRequest.putExtras(extras);

            context.sendBroadcast(syncRequest);
        }
    }

    /**
     * This method sends catalog update intents to the service provided as part of the Subscriptions
     * module.
     * @param key the key containing the type of push data is attached to
     * @param value the value that the data has
     * @param serviceType the service type which indicates what our
     *                    registration token was delivered by
     */
    private void forwardSubscriptionSync(String key, String value, String serviceType) {
        // A null class means the app declares no subscriptions service, and the push is dropped.
        Class<?> receiver = CommonUtil.appsSubscriptionServiceClass(context);

        if (receiver == null) {
            CnCLogger.Log.i("No Subscriptions Service - not handling push message");
        } else {
            String packageName = context.getPackageName();
            // The action is built from the package name, e.g. "com.example.app.CATALOG_UPDATE";
            // SubscriptionsService checks for this same string.
            String catalogUpdateIntentAction = packageName + ".CATALOG_UPDATE";

            Intent service = new Intent(context, receiver);
            service.setAction(catalogUpdateIntentAction);
            // SubscriptionsService uses the presence of push_service_type to know the intent came
            // from a push and must be completed.
            service.putExtra("push_service_type", serviceType);
            service.putExtra(key, value);
            context.startService(service);
        }
    }
}
