/*
 * Calls the server's client/device path in one of three modes held in requestType. The mode
 * decides which extra header flag execute sets and what handleResponse broadcasts. devices runs a
 * LISTING request synchronously and parses the "devices" array itself. ENABLEMENT replies are
 * broadcast with callback type 6 and the device array. NICKNAME replies are broadcast with
 * callback type 5 and the single device from "device_information". Any other mode returns without
 * broadcasting.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.client.IBackplaneDevice;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer server with device settings and receive device settings responses.
 * 
 *
 */
public class DeviceRequest extends Request
{
	/**
	 * Plain int constants, so the constructor accepts any int. Values other than NICKNAME and
	 * ENABLEMENT get no extra header flag and no broadcast.
	 */
	public static final class RequestType
	{
        public static final int NICKNAME = 0;
        public static final int ENABLEMENT = 1;
        public static final int LISTING = 2;

        private RequestType() {}
	}
	int requestType;

	public DeviceRequest(Context context, String backplaneURL, int type) {
		super(context, backplaneURL);
		this.requestType = type;
	}
	
	/** @exclude */
	static public IBackplaneDevice[] devices(Context context, String packageName) {
		// Runs synchronously through executeToJson. A null or device-less result still yields an
		// empty array, not null.
		DeviceRequest req = new DeviceRequest(context, packageName, DeviceRequest.RequestType.LISTING);
		JSONObject source = req.executeToJson(context, new Bundle());
		return req.devicesFromJson(context, source);
	}

	@Override
	public Response execute(Context context, Bundle savedState)
	{
		// Starts from the base flag, then ORs in at most one mode bit; for example, NICKNAME sends
		// requestHeaderFlag | nickNameFlag, and LISTING sends only the base flag.
		headerFlags = requestHeaderFlag;
		if(requestType == RequestType.NICKNAME) {
			headerFlags |= nickNameFlag;
		}
		
		if(requestType == RequestType.ENABLEMENT) {
			headerFlags |= downloadSettingsFlag;
		}
		
		return super.execute(context, savedState);
	}

    /** @exclude */
	@Override
	protected String getApiPath() {
		return "Analytics";
	}

    /** @exclude */
	@Override
	protected String getRequestName() {
		return "client/device";
	}

	@Override
	protected boolean handleResponse(Context context, JSONObject callback) {
		Bundle bundle = new Bundle();
		// The failure flag and code are filled in before the switch, so both broadcast modes carry
		// them.
		bundle.putBoolean("did_fail", !isSuccess(callback));
		bundle.putInt("failure_reason_code", getResponseCode(callback));
		
		if (isSuccess(callback)) {
			try {
				CnCLogger.Log.d("backplane Device Response: " + JSONObjectInstrumentation.toString(callback, 1));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response", e);
			}
		} 
		
		String broadCastIntent;
		switch(requestType)
		{
			case RequestType.ENABLEMENT:
                {
                    broadCastIntent = "virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE";
		            bundle.putInt("backplane_callback_type", 6);
		            // Parsed even when the request failed; a failed reply without "devices" yields
		            // an empty array.
		            bundle.putParcelableArray("backplane_device_array", devicesFromJson(context, callback));
		            break;
                }
			case RequestType.NICKNAME:
                {
                    broadCastIntent = "virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE";
		            bundle.putInt("backplane_callback_type", 5);
		            // Guards against a null callback; a missing device_information also makes
		            // deviceFromJson return null, so the parcelable may be null.
		            bundle.putParcelable("backplane_device", deviceFromJson(context, callback!=null?callback.optJSONObject("device_information"):null));
		            break;
                }
			default: 
                {
                    // LISTING ends here with no broadcast; devices reads the parsed JSON directly
                    // instead.
                    return true;
                }
		}
		broadcastAction(context, broadCastIntent, bundle,VirtuosoContentBox.ClientMessageReceiver.class);

		return true;
	}
	/**
	 * Marks the device whose id matches this client's stored device id; optString ensures the id
	 * is non-null for a non-null object.
	 */
	private IBackplaneDevice deviceFromJson(Context context, JSONObject device)
	{
		if (device == null) {
			return null;
		}
		
		Device d = new Device(device);

		// Mark the device this client runs on
		if(d.id().equals(settings.getDeviceId()))
		{
			d.markCurrent();
		}
		return d;
	}
	
	/**
	 * Returns an empty array when there is no usable "devices" array; non-object entries become
	 * null elements.
	 */
	private IBackplaneDevice[] devicesFromJson(Context context, JSONObject callback)
	{
		if (callback != null && callback.has("devices")) {
			JSONArray devices = callback.optJSONArray("devices");
			if (devices != null) {
				int numDevices = devices.length();
				IBackplaneDevice[] returns = new IBackplaneDevice[numDevices];
				for(int i=0; i<numDevices; i++)
				{
					returns[i] = deviceFromJson(context, devices.optJSONObject(i));
				}
				return returns;
			}
		}
		return new IBackplaneDevice[0];
	}
}
