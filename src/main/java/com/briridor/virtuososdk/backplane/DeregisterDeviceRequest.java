/*
 * Sends a deregister-device call to the backplane server's client/deregisterDevice path and
 * broadcasts the outcome to the client's message receiver. execute resets the header flags before
 * handing off to the base request. getHeader adds the device id, or sets the inherited cancelled
 * flag when the id is empty. handleResponse packs a failure flag, the response code, callback type
 * 7 and, on success, the device list parsed from the reply's "devices" array into one Bundle, then
 * broadcasts it.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.client.IBackplaneDevice;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Deregisters a device at the server.
 *
 */
public class DeregisterDeviceRequest extends Request
{
	/**
	 * Id of the device to deregister; null or empty makes getHeader set cancelled instead of
	 * adding device_id.
	 */
	final String deviceId;
		
	public DeregisterDeviceRequest(Context context, String backplaneURL, String deviceId) {
		super(context, backplaneURL);
		this.deviceId = deviceId;
	}

	@Override
	public Response execute(Context context, Bundle savedState)
	{
        // Resets headerFlags to the plain request flag on every execution, so no other flag bits
        // remain set.
        headerFlags = requestHeaderFlag;
		return super.execute(context, savedState);
	}
	
	@Override
	protected String getApiPath() {
		return "Analytics";
	}
	
	@Override
	protected String getRequestName() {
		return "client/deregisterDevice";
	}
	
	@Override
	public JSONObject getHeader(Context context, Bundle savedState) {
		JSONObject header = super.getHeader(context, savedState);
		// TextUtils.isEmpty is true for both null and "", so either value cancels the request.
		if (TextUtils.isEmpty(deviceId)) {
			cancelled = true;
		} else {
			try {
				header.put("device_id", deviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return header;
	}
	

	@Override
	protected boolean handleResponse(Context context, JSONObject callback) {
		Bundle bundle = new Bundle();
		// did_fail and failure_reason_code are set on every path, including success, where the
		// code is simply the server's success code.
		bundle.putBoolean("did_fail", !isSuccess(callback));
	    bundle.putInt("failure_reason_code", getResponseCode(callback));
	    bundle.putInt("backplane_callback_type", 7);
	    
	    if (isSuccess(callback)) {
			try {
				CnCLogger.Log.d("backplane deregdevice Response: " + JSONObjectInstrumentation.toString(callback, 1));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response", e);
			}
		    // On success the bundle also carries the device list, which is an empty array when the
		    // reply has no usable "devices" array.
		    bundle.putParcelableArray("backplane_device_array", devicesFromJson(context, callback));
	    } else {
	    	logResponse(callback, true);
	    }
	    broadcastAction(context, "virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED", bundle, VirtuosoContentBox.ClientMessageReceiver.class);
		return true;
	}
	
	private IBackplaneDevice deviceFromJson(Context context, JSONObject device)
	{
		if (device == null) {
			return null;
		}
		
		// Device(JSONObject) fills the id with optString, which gives "" rather than null for a
		// missing device_id, so the equals call below cannot throw on a non-null object.
		Device d = new Device(device);

		// Mark the device this client runs on
		if(d.id().equals(settings.getDeviceId()))
		{
			d.markCurrent();
		}
		return d;
	}
	
	private IBackplaneDevice[] devicesFromJson(Context context, JSONObject callback)
	{
		// Returns an empty array, never null, when the callback is null, lacks "devices", or
		// "devices" is not an array. Entries that are not objects come back from optJSONObject as
		// null, and deviceFromJson turns them into null elements.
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
