package com.briridor.virtuososdk.client.subscriptions;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.Map;

/**
 * Used to receive Firebase Cloud Messaging messages and integrate them into the
 * Virtuoso Connect &amp; Control SDK.
 */
public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Only data messages produce work here; the payload is passed on as the map Firebase
        // provides.
        handleMessage(message);
    }

    private void handleMessage(RemoteMessage message) {
        // message is dereferenced here before the null check below, so a null message throws at
        // this line.
        CnCLogger.Log.d("Received push message from " + message.getFrom());
        // the following code handles data messages sent from our server.  It serves to
        // initiate a sync intent for the Subscription Service, therefore changes in queue
        // state can be reflected when it runs.
        // The message is repackaged to match the way amazon works
        // i.e. convert to a map<string, string>
        if (message != null) {
            Map<String,String> data = message.getData();
            if (data != null && !data.isEmpty()) {
                PushMessageHandler pushHandler = new PushMessageHandler(getApplicationContext());
                // "google" is forwarded as push_service_type so later handling can tell FCM pushes
                // from ADM ones.
                pushHandler.onMessageReceived("google", data);
                CnCLogger.Log.i("Message sent");
            } else {
                CnCLogger.Log.d("received remote message with no data.");
            }
        } else {
            CnCLogger.Log.d("received null remote message.");
        }
    }
}
