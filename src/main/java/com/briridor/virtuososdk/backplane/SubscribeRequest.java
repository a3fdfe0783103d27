package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.subscriptions.PushTokenManager;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Handles communication to the server with respect to subscribing to a feed on the backplane.
 * This class creates and controls the communication to the Subscriptions backplane API.
 *
 */
public class SubscribeRequest extends Request {

	/**
	 * Flag for maximum number of assets allowable for subscribed feed.
	 */
	public final static String MAX_ASSETS = "max_assets";
	/**
	 * Flag for maximum bit rate allowable for subscribed feed.
	 */
	public final static String MAX_BITRATE = "max_bitrate";
	/**
	 * A boolean flag for the auto-delete option of the subscribed feed.
	 */
	public final static String AUTO_DELETE = "auto_delete";
	/**
	 * A boolean flag for the sequential download option of the subscribed feed.
	 */
	public final static String SEQUENTIAL_DOWNLOAD = "sequential_download";

	private String feedId;
	private String registrationId;
	
	public SubscribeRequest(Context context, String backplaneUrlString, String feedId){
		super(context, backplaneUrlString);
		this.feedId = feedId;
		// The push token is read once at construction, so a token change after that is not seen by
		// this request.
		registrationId = PushTokenManager.getInstance().getRegistrationId(context, backplaneUrlString);
	}
	
	@Override
	public Response execute (Context context, Bundle data) {
		// Adds the push registration flag on top of the base header flags.
		headerFlags = requestHeaderFlag | pushRegistrationFlag;
		// data must be non-null; the token is put into the caller's bundle, so the caller sees
		// that change too.
		data.putString("token", registrationId);
		return super.execute(context, data);
	}



	@Override
	public JSONObject getHeader(Context context, Bundle params) {
		CnCLogger.Log.i("", "");
		JSONObject header = super.getHeader(context, params);
		try {
			header.put("feed", feedId);
			// Bundle getters return false or 0 for missing keys, so an absent option is sent as
			// off or zero rather than omitted.
			header.put(AUTO_DELETE, params.getBoolean(AUTO_DELETE));
			header.put(SEQUENTIAL_DOWNLOAD, params.getBoolean(SEQUENTIAL_DOWNLOAD));
			header.put(MAX_ASSETS, params.getInt(MAX_ASSETS));
			long bitrate = params.getLong(MAX_BITRATE);
			// A negative bitrate means no limit and is sent as Integer.MAX_VALUE, e.g. -1 becomes
			// 2147483647.
			if(bitrate < 0) {
				bitrate = Integer.MAX_VALUE; 
			}
			header.put(MAX_BITRATE, bitrate);
			} catch (JSONException e) {
			e.printStackTrace();
		}
		return header;
	}

	@Override
	protected boolean handleResponse(Context context, JSONObject json) {
		Bundle data = new Bundle();
		data.putBoolean("did_fail", !isSuccess(json));
		data.putInt("failure_reason_code", getResponseCode(json));
		data.putString("uuid", feedId);
		// Callback type 0 marks a subscribe result for the receivers of the broadcast.
		data.putInt("backplane_callback_type", 0);
		if(isSuccess(json)) {
			try {
				CnCLogger.Log.d("backplane subscribe Response: " + (json instanceof JSONObject?JSONObjectInstrumentation.toString((JSONObject)json, 1 ):json.toString(1)));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response", e);
			}
		} else {
			logResponse(json, true);
		}
		// Broadcast is sent on both success and failure; receivers read did_fail.
		broadcastAction(context, "virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE", data, VirtuosoContentBox.ClientMessageReceiver.class, VirtuosoService.ServiceMessageReceiver.class);
		return true;
	}

	@Override
	protected String getApiPath() {
		return "Subscriptions";
	}

	@Override
	protected String getRequestName() {
		return "client/subscribe";
	}

}
