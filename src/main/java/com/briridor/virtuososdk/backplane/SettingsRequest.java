package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Handles communication to the server with respect to getting the settings and registering the client with the backplane.
 * This class creates and controls the communication to the Settings backplane API.
 *
 */
public class SettingsRequest extends Request {
	/**
	 * Defines the type of the settings request, which will be used to determine the headers in the request.
	 */
	public static final class RequestType {
		/**
		 * Values are not in enum order; SYNC_FROM is 3 and sends the same "show" action as SHOW,
		 * so callers must compare against these constants, not their numeric order.
		 */
		public static final int SYNC_TO  = 0;
		public static final int SYNC_FROM = 3;
		public static final int SHOW = 1;
		public static final int DEREGISTER = 2;

        private RequestType(){}
	}

	/**
	 * Fixed at construction; getHeader switches on it, and a value outside RequestType adds no
	 * action to the header.
	 */
	int requestType;

	public SettingsRequest(Context context, String backplaneUrlString, int type){
		super(context, backplaneUrlString);
		requestType = type;
	}

	@Override
	public Response execute (Context context, Bundle clientParams) {
		// Overwrites any flags left from an earlier execute, so only the base request header flags
		// apply to settings calls.
		headerFlags = requestHeaderFlag;
		return super.execute(context, clientParams);
	}



	@Override
	public JSONObject getHeader(Context context, Bundle params) {
		JSONObject header = super.getHeader(context, params);
		try {
			switch(requestType) {
				case RequestType.DEREGISTER:
					/*
					 * Deregister: set the action param to "deregister" and flag the registration settings.
					 */
					header.put("action", "deregister");
					// Deregister sends each registration setting as true rather than its value,
					// naming which settings are flagged.
					header.put("headroom", true);
					header.put("max_storage", true);
					header.put("cell_data_quota", true);
					header.put("battery_threshold", true);
					header.put("destination_path", true);
					break;
				case RequestType.SHOW:
					/*
					 * Only fetch the settings from the server: set the action param to "show".
					 */
					header.put("action", "show");
					break;
				case RequestType.SYNC_TO:
					// Local settings are read only for SYNC_TO, and only for keys with no override
					// in params.
					Settings settings = Settings.getInstance(context, packageName);
					double batteryThreshold;
					long cellularQuota;
					long headroom;
					String destinationPath;
					long storageAllowed;
					int paramsPassed = 0;
					/*
					 * Send the local settings (or the overrides given in params) and set the action param to "register".
					 * A value of -1000 means the setting is not sent.
					 */
					if(params != null && params.containsKey("battery_threshold_override")) {
						// An override present in params wins even when it equals -1000, which then
						// suppresses the field instead of falling back to the local value.
						batteryThreshold = params.getDouble("battery_threshold_override", -1000);
					} else {
						batteryThreshold = settings.getBatteryThreshold();
					}
					if(batteryThreshold != -1000){
						header.put("battery_threshold", batteryThreshold);
						paramsPassed ++;
					}
					if(params != null && params.containsKey("cell_data_quota_override")) {
						cellularQuota = params.getLong("cell_data_quota_override", -1000);
					} else {
						cellularQuota = settings.getCellularDataQuota();		}
					if(cellularQuota != -1000){
						header.put("cell_data_quota", cellularQuota);
						paramsPassed ++;
					}
					if(params != null && params.containsKey("destination_path_override")) {
						destinationPath = params.getString("destination_path_override");
					} else {
						destinationPath = settings.getDestinationPath();
					}
					// An empty or null path is left out, so the path has no -1000 sentinel like
					// the numeric settings.
					if(!TextUtils.isEmpty(destinationPath)){
						header.put("destination_path", destinationPath);
						paramsPassed ++;
					}
					if(params != null && params.containsKey("headroom_override")) {
						headroom = params.getLong("headroom_override", -1000);
					} else {
						headroom = settings.getHeadroom();
					}
					if(headroom != -1000){
						header.put("headroom", headroom);
						paramsPassed ++;
					}
					if(params != null && params.containsKey("max_storage_override")) {
						storageAllowed = params.getLong("max_storage_override", -1000);
					} else {
						storageAllowed = settings.getMaxStorageAllowed();
					}
					if(storageAllowed != -1000){
						header.put("max_storage", storageAllowed);
						paramsPassed ++;
					}
					header.put("action", "register");
					// The "register" action is still sent when every value was skipped; only a
					// warning is logged.
					if(paramsPassed == 0) {
						CnCLogger.Log.w(SettingsRequest.class.getName(), "registration with no overrides will result in error");
					}
					break;
				case RequestType.SYNC_FROM:
					// sends the same request as SHOW
					header.put("action", "show");
					break;
			}


		} catch (JSONException e) {
			// A JSON failure part way through returns the header with whatever fields were already
			// added.
			e.printStackTrace();
		}
		return header;
	}

	@Override
	protected boolean handleResponse(Context context, JSONObject json) {
		if(!isSuccess(json)) {
    		logResponse(json, true);
    	}
		// Returns true even on failure; the error only goes to the log.
		return true;
	}

	@Override
	protected String getApiPath() {
		return "Analytics";
	}

	@Override
	protected String getRequestName() {
		return "client/settings";
	}

}
