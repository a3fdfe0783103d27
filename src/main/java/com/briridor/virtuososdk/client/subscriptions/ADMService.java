package com.briridor.virtuososdk.client.subscriptions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.briridor.virtuososdk.backplane.Request;
import com.briridor.virtuososdk.backplane.UnregisterPushRequest;
import com.briridor.virtuososdk.subscriptions.PushTokenManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//@cond exclude
/**
 * Handles receiving Amazon device messages and integrating them into the Virtuoso Connect &amp;
 * Control SDK using {@link PushMessageHandler}.
 */
public class ADMService extends ADMMessageHandlerBase {

    public ADMService() {
        // The class name is passed as the handler name, so every instance is identified the same
        // way.
        super(ADMService.class.getName());
    }

    /**
     * receives notification from amazon that a push message has been received.  The fact we
     * received a push tells us that we should go sync with our back plane which allows catalog
     * updates, queue updates, and download requests to be delivered.  The push itself is usually
     * accompanied with a payload, intended to reduce the number of actual syncs we use.  This
     * payload does not indicate anything to use in the way of contents, and in fact we may receive
     * pushes from each asset added to our queue as a "tag" so that we can verify that all our assets
     * are well registered on the download queue of the client.  You are therefore encouraged to
     * avoid placing specific device details in a push message.  These could optionally be used by
     * us to reduce the amount of activities needed in sync, but are not neccessary and can be safely
     * ignored.
     * @param intent
     */
    @Override
    protected void onMessage(Intent intent){
        handleMessage(intent);
    }

    private void handleMessage(Intent intent) {
        //we have received a push from our server requesting we synchronize with our backplane
        //we may receive additional information which allows us to reduce the number of syncs
        CnCLogger.Log.d("Received push message");
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Calling isEmpty() unparcels the Bundle, so keySet() below sees the real keys; an
            // empty or missing Bundle is logged and dropped without forwarding.
            if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
                CnCLogger.Log.d("got message ");
                Set<String> aKeys = extras.keySet();

                Map<String, String> data = new HashMap<String, String>();

                for (String key : aKeys) {
                    // getString returns null for values that are not strings, so non-string extras
                    // reach the handler as keys mapped to null.
                    data.put(key, (String) extras.getString(key));
                }

                PushMessageHandler pushHandler = new PushMessageHandler(getApplicationContext());
                // "amazon" is later sent as push_service_type, which marks which push service
                // delivered the token.
                pushHandler.onMessageReceived("amazon", data);

                CnCLogger.Log.i("Message sent");
            } else {
                CnCLogger.Log.d("received message with no data.");
            }
        } else
            CnCLogger.Log.d("got null message ");
    }

    /**
     * receives notification that ADM was not able to register with the Amazon service.  This
     * almost always due to issues in configuring the server keys.  The most likely reason is that
     * androidmanifest.xml is wrong (in particular: check the permissions and package name) or that
     * the Amazon platform hasn't been properly configured.
     * @param error the error code
     */
    @Override
    protected void onRegistrationError(String error){
        // Only logged; no retry or state change follows a failed registration.
        logRegistrationError(error);
    }

    private void logRegistrationError(String error){
        CnCLogger.Log.e("onRegistrationError " + error);
    }

    /**
     * A successful registration will deliver an ID (the registration ID) which allows pushes to
     * be delivered to the phone.  The ID is stored and registered with our own servers.
     * @param registrationId
     */
    @Override
    protected void onRegistered(final String registrationId){
        handleRegistered(registrationId);
    }

    private void handleRegistered(final String registrationId){
        CnCLogger.Log.d("onRegistered");

        PushTokenManager pushMgr = PushTokenManager.getInstance();
        Context context = getApplicationContext();
        String authority = CommonUtil.getAuthority(context);
        // The ID must be stored before registerTokenWithServer, since that call is made with only
        // the context and authority and not the ID.
        pushMgr.storeRegistrationId(context, authority, registrationId);
        pushMgr.registerTokenWithServer(context, authority);
    }

    /**
     * A successful unregistering will notify the service to unregister from our back end
     * @param registrationId the registration id that was unregistered
     */
    @Override
    protected void onUnregistered(final String registrationId) {
        handleUnregistered(registrationId);
    }

    private void handleUnregistered(final String registrationId){
        CnCLogger.Log.d("onUnregistered");

        Context context = getApplicationContext();
        // final so the background thread below can capture it.
        final String authority = CommonUtil.getAuthority(context);

        PushTokenManager pushMgr = PushTokenManager.getInstance();
        // Clearing the stored ID happens right away, whether or not the server call below
        // succeeds.
        pushMgr.storeRegistrationId(context, authority, null);

        //a special backplane call is made here on a separate thread to force the removal
        //of the registration on the server
        new Thread(new Runnable() {
            // The network request runs on a new thread so this callback does not block on it; a
            // failure is logged and not retried here.
            @Override
            public void run() {
                Bundle resultData = new Bundle();
                UnregisterPushRequest req = new UnregisterPushRequest(context, authority);
                // Only the success check on the JSON result is used; resultData is filled but not
                // read.
                if (Request.isSuccess(req.executeToJson(context, resultData))) {
                    CnCLogger.Log.i("ADM unregistration successfully delivered to server");
                } else {
                    CnCLogger.Log.w("ADM unregistration cannot be delivered to server -- retry later");
                }
            }
        }).start();
    }
}
//@endcond
