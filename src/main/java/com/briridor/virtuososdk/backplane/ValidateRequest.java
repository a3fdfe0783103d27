/*
 * Sends client/validate to the Subscriptions API and reports the outcome. execute adds the
 * push-registration flag to the request header flag. handleResponse broadcasts success, the
 * response code and callback type 3 under the validation-complete action.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Handles the validate request to the backplane.
 * This class creates and controls the communication to the Subscriptions backplane API.
 *
 */
public class ValidateRequest extends Request {

	public ValidateRequest(Context context, String backplaneUrlString) {
		super(context, backplaneUrlString);
		// Turns off the base class's trusted-clock requirement for this request.
		this.requiresTrustedClock = false;
	}
	
	@Override
	public Response execute (Context context, Bundle data) {
		headerFlags = requestHeaderFlag | pushRegistrationFlag;
		return super.execute(context, data);
	}

	@Override
	protected boolean handleResponse(Context context, JSONObject json) {
		Bundle data = new Bundle();
		data.putBoolean("did_fail", !isSuccess(json));
		data.putInt("failure_reason_code", getResponseCode(json));
		data.putInt("backplane_callback_type", 3);
		if(isSuccess(json)) {
			try {
				CnCLogger.Log.d("backplane validate Response: " + (json instanceof JSONObject?JSONObjectInstrumentation.toString((JSONObject)json, 1 ):json.toString(1)));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response", e);
			}
		} else {
			logResponse(json, true);
		}
		// Unlike the subscription broadcasts, this one goes only to the client receiver, not to
		// the service receiver.
		broadcastAction(context, "virtuoso.intent.action.BACKPLANE_VALIDATION_COMPLETE", data, VirtuosoContentBox.ClientMessageReceiver.class);
		// Returns true even when the server reports failure.
		return true;
	}

	@Override
	protected String getApiPath() {
		return "Subscriptions";
	}

	@Override
	protected String getRequestName() {
		return "client/validate";
	}

}
