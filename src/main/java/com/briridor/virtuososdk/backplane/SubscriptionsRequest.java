/*
 * Asks the Subscriptions API at client/subscriptions for the client's subscription list and turns
 * the reply into a broadcast. execute sets the header flags and the base class sends the call.
 * handleResponse then packs success, the response code and the raw subscriptions string into a
 * Bundle for the client and service receivers.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles communication to the server with respect to getting Subscription List from the backplane.
 * This class creates and controls the communication to the Subscriptions backplane API.
 *
 */
public class SubscriptionsRequest extends Request {

	public SubscriptionsRequest(Context context, String backplaneUrlString){
		super(context, backplaneUrlString);
	}
	
	@Override
	public Response execute (Context context, Bundle data) {
		// Only the request header flag is set; no asset or push-registration flags are combined
		// in.
		headerFlags = requestHeaderFlag;
		return super.execute(context, data);
	}

	@Override
	protected boolean handleResponse(Context context, JSONObject json) {
		Bundle data = new Bundle();
		data.putBoolean("did_fail", !isSuccess(json));
		data.putInt("failure_reason_code", getResponseCode(json));
		data.putInt("backplane_callback_type", 2);
		// Starts empty, so a response without a subscriptions key still yields a broadcast with an
		// empty string, and the lookup failure is logged at info level.
		String subscriptions = "";
		try {
			subscriptions = json.getString("subscriptions");
		} catch(JSONException e){
			CnCLogger.Log.i(SubscriptionsRequest.class.getName(), "No Subscriptions", e);
		}
		// The list travels under the uuid key, the same key the subscribe and unsubscribe
		// broadcasts use for a feed id.
		data.putString("uuid", subscriptions);
		if(isSuccess(json)) {
			try {
				CnCLogger.Log.d("backplane subscriptions Response: " + (json instanceof JSONObject?JSONObjectInstrumentation.toString((JSONObject)json, 1 ):json.toString(1)));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response", e);
			}
		} else {
			logResponse(json, true);
		}
		broadcastAction(context, "virtuoso.intent.action._SUBSCRIPTIONS", data, VirtuosoContentBox.ClientMessageReceiver.class, VirtuosoService.ServiceMessageReceiver.class);
		// Returns true whether or not the server reported success; listeners learn of failure
		// through did_fail.
		return true;
	}

	@Override
	protected String getApiPath() {
		return "Subscriptions";
	}

	@Override
	protected String getRequestName() {
		return "client/subscriptions";
	}

}
