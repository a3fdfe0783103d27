/*
 * Runs the sync with the Analytics API and applies what the server sends back. execute asks for
 * request, current-asset and push-registration headers. handleResponse feeds the server time to
 * the clock, reacts to a remote wipe, gathers assets to delete, reconciles the push token, trims
 * sent events, stores and verifies the license, and broadcasts the outcome. commit separately
 * copies server download limits into settings and saves them once. All these steps share the
 * settings object from the base class.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.subscriptions.PushTokenManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Handles the sync with the backplane: license, push token, deleted assets and event cleanup.
 * This class creates and controls the communication to the sync backplane API.
 *
 */
public class SyncRequest extends Request {
	/**
	 * Registry for this backplane URL, handed to the license verifier together with settings.
	 */
	private final RegistryInstance registryInstance;

	public SyncRequest(Context context, String backplaneUrlString) {
		super(context, backplaneUrlString);
		

		registryInstance = RegistryInstance.getInstance(context.getContentResolver(), backplaneUrlString);

	}

	@Override
	public Response execute(Context context, Bundle data) {
		headerFlags = requestHeaderFlag | currentAssetsFlag | pushRegistrationFlag;
		return super.execute(context, data);
	}

	/**
	 * Writes only the limits present in json, each read with optLong, so an absent key leaves the
	 * stored value untouched; the single save at the end persists them together.
	 */
	public void commit(Context context, String backplaneUrlString, JSONObject json) {
		if (json.has("ead")){
			settings.setEAD(json.optLong("ead"));
		}
		if (json.has("eap")){
			settings.setEAP(json.optLong("eap"));
		}
		if (json.has("mdd")){
			settings.setMDD(json.optLong("mdd"));
		}
		if (json.has("moff")){
			settings.setMOFF(json.optLong("moff"));
		}
		if (json.has("usedMddQuota")){
			settings.setUsedDownloadQouta(json.optLong("usedMddQuota"));
		}
		if (json.has("mpd")){
			settings.setMPD(json.optLong("mpd"));
		}
		if (json.has("mda")){
			settings.setMaxDownloadsPerAccount(json.optLong("mda"));
		}
		if (json.has("mad")){
			settings.setMaxDownloadsPerAsset(json.optLong("mad"));
		}
		if (json.has("mca")){
			settings.setMaxCopiesPerAsset(json.optLong("mca"));
		}

		/*
		 * Keep the current value when the response has no rpq.
		 */
		settings.setRequirePermissionWhenQueued(json.optBoolean("rpq", settings.getRequirePermissionWhenQueued()));
		settings.save();
	}

	private void applyLicenseAndSave(JSONObject json){
		applyLicense(json, true);
	}

	/**
	 * optString yields an empty string for a missing field, so a response without a license clears
	 * the stored key and signature. Settings are saved only when force is true.
	 */
	private void applyLicense(JSONObject json, boolean force) {
		settings.setLicenseKey(json.optString("license_key"));
		settings.setLicenseSignature(json.optString("license_signature"));

		if (force) {
			settings.save();
		}
	}

	@Override
	protected boolean handleResponse(final Context context, JSONObject json) {
		// The clock reference can be empty, so the time update is skipped when it is null or the
		// request did not succeed; otherwise the clock gets the wall-clock and elapsed times at
		// request start and end plus the response timestamp.
		final VirtuosoClock clock = clockRef.get();
		if(succeeded && clock != null) {
			clock.server(requestStartTime, requestEndTime, requestStartElapsed, requestEndElapsed, getTimestampMillis(json));
		}
		Bundle data = new Bundle();
		data.putInt("backplane_callback_type", 1);
		data.putBoolean("did_fail", !isSuccess(json));
		data.putInt("failure_reason_code", getResponseCode(json));
		// A remote wipe short-circuits everything else: only the service receiver is told, with no
		// data, and no sync-complete broadcast follows.
		if (json.optBoolean("remote_wipe", false)){
			broadcastAction(context, "virtuoso.intent.action.BACKPLANE_REMOTE_WIPE", null, VirtuosoService.ServiceMessageReceiver.class);
		} else {
			if (isSuccess(json)){
				try {
					CnCLogger.Log.d("backplane Sync Response: "  + (json instanceof JSONObject?JSONObjectInstrumentation.toString((JSONObject)json, 1 ):json.toString(1)));
				} catch (JSONException e) {
					CnCLogger.Log.e("json issue in request response", e);
				}

				// Each entry is read with optString, so for ["a","b"] the bundle gets a
				// two-element array; an absent or empty array adds no key.
				JSONArray deletedFiles = json.optJSONArray("delete_asset");
				if (deletedFiles!= null && deletedFiles.length()>0){
					String[] uuids = new String[deletedFiles.length()];
					for (int i = 0; i < deletedFiles.length(); i++) {
						uuids[i] = deletedFiles.optString(i);
					}
					data.putStringArray("delete_asset_arr", uuids);
				}
				try{
					// A client token that is set but differs from the server's (or the server has
					// none) triggers a re-register, while an empty client token with a server
					// token present triggers an unregister. Equal tokens, or both empty, do
					// nothing. Each request runs on its own new thread and its result is only
					// logged. Any exception here, such as device_information not being an object,
					// is logged and handling continues.
					if (json.has("device_information")){
						//UNREG, re-REG logic
						String serverRegistrationId = json.getJSONObject("device_information").optString("push_token", "");
						String clientRegistrationId = PushTokenManager.getInstance().getRegistrationId(context, packageName);
						if (!TextUtils.isEmpty(clientRegistrationId) && !serverRegistrationId.equals(clientRegistrationId)){
							//server token missing or doesnt match client
							Thread t = new Thread(new Runnable(){
								@Override
								public void run() {
									RegisterPushRequest pushReq =  new RegisterPushRequest(context, packageName);
									JSONObject response = pushReq.executeToJson(context, new Bundle());
									if (Request.isSuccess(response)){
										CnCLogger.Log.i("registration ID successfully delivered to server");
									}else{
										CnCLogger.Log.w("registration ID cannot be delivered to server -- retry later");
									}

								}
							});
							t.start();
						} else if (TextUtils.isEmpty(clientRegistrationId) && !TextUtils.isEmpty(serverRegistrationId)){
							//server hasnt deleted token it should have
							Thread t = new Thread(new Runnable(){
								@Override
								public void run() {
									UnregisterPushRequest pushReq =  new UnregisterPushRequest(context, packageName);
									JSONObject response = pushReq.executeToJson(context, new Bundle());
									if (Request.isSuccess(response)){
										CnCLogger.Log.i("token unregistration successfully delivered to server");
									}else{
										CnCLogger.Log.w("token unregistration cannot be delivered to server -- retry later");
									}
								}
							});
							t.start();
						}
					}
				}catch (Exception e){
					// exception is handled but we should log for tracking.
					CnCLogger.Log.w("Caught Exception " + e.getClass().getSimpleName() + "handled but logged for tracking." , e);
				}

				// optLong reads a non-numeric value as 0; a failure while deleting events is
				// logged and does not stop the rest of the handling.
				if (json.has("last_event_timestamp")){
					// delete any events up to the timestamp in the server response.
					try {
						long eventTimestamp = json.optLong("last_event_timestamp");
						new EventInstance(context, packageName).deleteEventsToTimeStamp((eventTimestamp));
					} catch (Exception e) {
						CnCLogger.Log.w("Caught exception on event instance deleteToTimestamp. Handled. ", e);
					}
				}
				
				// The value is itself a JSON string; a negative response_code in its
				// response_header is logged as an error, and any parse failure only as a warning.
				if (json.has("lastLogEventResponse")){
					try {
						String event = json.optString("lastLogEventResponse");
						final JSONObject eventObj = new JSONObject(event);
						if (eventObj.getJSONObject("response_header").optLong("response_code") < 0 ){
							CnCLogger.Log.e("\n\n\n!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!" + (eventObj instanceof JSONObject?JSONObjectInstrumentation.toString((JSONObject)eventObj):eventObj.toString()) +"\n\n\n"); 
						}
					} catch (Exception e) {
						// exception is handled but we should log for tracking.
						CnCLogger.Log.w("Caught Exception " + e.getClass().getSimpleName() + "handled but logged for tracking." , e);
					}
				}
				// Key and signature are saved before verification, so the verifier checks the
				// values just received.
				applyLicenseAndSave(json);
				Common.LicenseError error = new CommonUtil.LicenseVerifier(settings, registryInstance).verify().getLicenseState();
				// A nonzero error overrides the server's success: did_fail becomes true,
				// failure_reason_code becomes 5 and the verifier's code goes under
				// license_failure_reason. Settings are then marked as authenticated with an
				// invalid license.
				if (error.getError() != 0) {
					data.putBoolean("did_fail", true);
					data.putInt("failure_reason_code", 5);
					data.putInt("license_failure_reason", error.getError());
					CnCLogger.Log.e("INVALIDATING LICENSE WITH " + error);
					settings.setAuthenticatedWithInvalidLicense();
				}
			} else {
				logResponse(json, true);
			}
			// Sent on success and on failure alike, to both the service and the client receiver.
			broadcastAction(context, "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE", data, VirtuosoService.ServiceMessageReceiver.class, VirtuosoContentBox.ClientMessageReceiver.class);
		}
		return true;
	}
	
	@Override
	protected String getApiPath() {
		return "Analytics";
	}

	@Override
	protected String getRequestName() {
		return "client/sync";
	}

}
