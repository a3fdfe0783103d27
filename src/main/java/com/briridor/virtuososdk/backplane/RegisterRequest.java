/*
 * Registers or deregisters the device with the backplane Analytics API, as chosen by isRegistering
 * at construction. getHeader adds the matching "action" value. handleResponse broadcasts a
 * completion intent to the service's receiver carrying the failure flag, response code,
 * remote-wipe flag and a callback type. A successful deregistration also empties the local event
 * table.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends Request {
	private boolean isRegistering = true;
	private boolean remoteWipe = true;
	
	public RegisterRequest(Context context, String authority, boolean isRegistering,boolean isRemote) {
		super(context, authority);
		this.isRegistering = isRegistering;
		this.remoteWipe = isRemote;
		// Clears the base class's trusted-clock requirement for this request.
		requiresTrustedClock = false;
	}

	@Override
	public Response execute(Context context, Bundle extras) {
		// Requests the nickname, download settings and push registration header parts along with
		// the standard one.
		headerFlags = requestHeaderFlag | nickNameFlag | downloadSettingsFlag | pushRegistrationFlag;
		return super.execute(context, extras);
	}

	@Override
	public JSONObject getHeader(Context context, Bundle extras) {
		
		JSONObject header = super.getHeader(context, extras);

		try {
			if (isRegistering)
			header.put("action", "register");
			else
				header.put("action", "deregister");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return header;
	}
	

	@Override
	protected boolean handleResponse(Context context, JSONObject jsonResponse) {

		Bundle extras = new Bundle();
		extras.putBoolean("did_fail", !isSuccess(jsonResponse));
		extras.putInt("failure_reason_code", getResponseCode(jsonResponse));
		extras.putBoolean("virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote", remoteWipe);
		// The callback type is 2 for registration and 4 for deregistration.
		extras.putInt("backplane_callback_type",isRegistering?2:4);
		String action;
		if (isRegistering) {
			action = "virtuoso.intent.action.BACKPLANE_REGISTRATION_COMPLETE";
		} else {
			action = "virtuoso.intent.action.BACKPLANE_UNREGISTRATION_COMPLETE";
		}
		if(isSuccess(jsonResponse)) {
			try {
				if (!isRegistering) {
					// when a device de-registers we clear out the event table
					EventInstance se = new EventInstance(context,
							CommonUtil.getAuthority(context));
					se.deleteAllEvents();
				}
				CnCLogger.Log.d("backplane reg Response: " + (jsonResponse instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) jsonResponse, 1) : jsonResponse.toString(1)));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response",e);
			}
		} else {
			logResponse(jsonResponse, true);
		}
		
		// The broadcast goes out on success and failure alike, so listeners learn the outcome from
		// did_fail.
		broadcastAction(context, action, extras, VirtuosoService.ServiceMessageReceiver.class);
		return true;
	}

	@Override
	protected String getApiPath() {
		return "Analytics";
	}

	@Override
	protected String getRequestName() {
		return "client/register";
	}



}
