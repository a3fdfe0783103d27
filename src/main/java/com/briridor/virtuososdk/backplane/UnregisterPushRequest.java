/*
 * Sends the client/unregisterPush call to the Subscriptions API with only the request header flag
 * and handles the reply by logging it: the pretty-printed response on success, logResponse on
 * failure. SyncRequest runs it when the server still holds a push token the client no longer has.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Handles unregistering the push token with the server.
 * This class creates and controls the communication to the Subscriptions backplane API.
 *
 */
public class UnregisterPushRequest extends Request {

	public UnregisterPushRequest(Context context, String backplaneUrlString) {
		super(context, backplaneUrlString);
	}
	
	@Override
	public Response execute (Context context, Bundle data) {
		headerFlags = requestHeaderFlag;
		return super.execute(context, data);
	}

	@Override
	protected boolean handleResponse(Context context, JSONObject json) {
		Bundle data = new Bundle();
		
		data.putBoolean("did_fail", !isSuccess(json));
		if(isSuccess(json)) {
			try {
				CnCLogger.Log.d("backplane unregisterPush Response: " + (json instanceof JSONObject?JSONObjectInstrumentation.toString((JSONObject)json, 1 ):json.toString(1)));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response", e);
			}
		} else {
			logResponse(json, true);
		}

		// Returns true on success and failure alike; nothing is broadcast, so callers such as
		// SyncRequest check the result themselves.
		return true;
	}

	@Override
	protected String getApiPath() {
		return "Subscriptions";
	}

	@Override
	protected String getRequestName() {
		return "client/unregisterPush";
	}

}
