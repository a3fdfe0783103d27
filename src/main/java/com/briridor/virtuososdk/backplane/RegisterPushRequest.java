/*
 * Registers the device's push token with the backplane Subscriptions API. execute asks for the
 * push registration header part in addition to the standard header. getHeader cancels the request
 * when PushTokenManager has no token for this package, and handleResponse only logs the outcome.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.subscriptions.PushTokenManager;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPushRequest extends Request {
	
	public RegisterPushRequest(Context context, String authority) {
		super(context, authority);
	}
	
	@Override
	public Response execute(Context context, Bundle extras) {
		// Adds the push registration part to the standard header flags before the base class runs
		// the request.
		headerFlags = requestHeaderFlag | pushRegistrationFlag;
		return super.execute(context, extras);
	}
	
	@Override
	public JSONObject getHeader(Context context, Bundle extras) {
		
		JSONObject header = super.getHeader(context, extras);
		
		// if there is no push id, do not run this
		String pushToken = PushTokenManager.getInstance().getRegistrationId(context, packageName);
		// TextUtils.isEmpty treats both null and "" as no token, so either cancels the request.
		if(TextUtils.isEmpty(pushToken)) {
			cancelled = true;
		}
		
		return header;
	}
	

	@Override
	protected boolean handleResponse(Context context, JSONObject jsonResponse) {

		Bundle extras = new Bundle();
		extras.putBoolean("did_fail", !isSuccess(jsonResponse));
		
		if(isSuccess(jsonResponse)) {
			try {
				CnCLogger.Log.d("backplane regpush Response: " + (jsonResponse instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) jsonResponse, 1) : jsonResponse.toString(1)));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response",e);
			}
		} else {
			logResponse(jsonResponse, true);
		}

		// Returns true for success and failure alike; nothing from the reply is stored.
		return true;
	}
	
	@Override
	protected String getApiPath() {
		return "Subscriptions";
	}

	@Override
	protected String getRequestName() {
		return "client/registerPush";
	}



}
