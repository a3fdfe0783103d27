/*
 * Sends client/unsubscribe to the Subscriptions API for one feed and broadcasts the result.
 * getHeader adds the feed id to the base header and execute sets the request header flag.
 * handleResponse reports success, the response code and the feed id to the client and service
 * receivers.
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
 * 
 * Handles communication to the server with respect to unsubscribing from a feed on the backplane.
 * This class creates and controls the communication to the Subscriptions backplane API.
 *
 */
public class UnsubscribeRequest extends Request {

	private String feedId;
	
	public UnsubscribeRequest(Context context, String backplaneUrlString, String feedId) {
		super(context, backplaneUrlString);
		this.feedId = feedId;
		// Turns off the base class's trusted-clock requirement for this request, as
		// ValidateRequest also does.
		this.requiresTrustedClock = false;
	}

	@Override
	protected boolean handleResponse(Context context, JSONObject json) {
		Bundle data = new Bundle();
		data.putBoolean("did_fail", !isSuccess(json));
		data.putInt("failure_reason_code", getResponseCode(json));
		data.putString("uuid", feedId);
		// Callback type 1 is also what SyncRequest puts in its sync-complete bundle; the two are
		// told apart by their broadcast actions.
		data.putInt("backplane_callback_type", 1);
		if(isSuccess(json)) {
			try {
				CnCLogger.Log.d("backplane unsubscribe Response: " + (json instanceof JSONObject?JSONObjectInstrumentation.toString((JSONObject)json, 1 ):json.toString(1)));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response", e);
			}
		} else {
			logResponse(json, true);
		}
		broadcastAction(context, "virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE", data, VirtuosoContentBox.ClientMessageReceiver.class, VirtuosoService.ServiceMessageReceiver.class);
		return true;
	}

	@Override
	public JSONObject getHeader(Context context, Bundle clientParams) {
		JSONObject header = super.getHeader(context, clientParams);
		try {
			// If this put fails, the exception is printed and the header goes out without the feed
			// id.
			header.put("feed", feedId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return header;
	}

	@Override
	protected String getApiPath() {
		return "Subscriptions";
	}

	@Override
	public Response execute (Context context, Bundle data) {
		headerFlags = requestHeaderFlag;
		return super.execute(context, data);
	}

	@Override
	protected String getRequestName() {
		return "client/unsubscribe";
	}

}
