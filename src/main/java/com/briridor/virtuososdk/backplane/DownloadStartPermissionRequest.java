/*
 * Asks the server's client/checkPermissionPreDownloadStart path whether a download may start. The
 * header carries the asset id, plus uuid and asset_mad when they are present. handleResponse
 * stores the response code and builds an IAssetPermission from the reply. Callers read
 * downloadPermitted, getPermissionResponseCode and getAssetPermission after execution.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Requests a permission to start a download.
 * 
 *
 */
public class DownloadStartPermissionRequest extends Request {
	final String uuid;
	final String assetId;
	/**
	 * Sent as asset_mad only when it is non-null and not negative.
	 */
	final Integer assetMad;
	int responseCode;

    /**
     * Null until handleResponse runs.
     */
    private IAssetPermission assetPermission;
	
	public DownloadStartPermissionRequest(Context context, String backplaneURL, String assetId, String uuid, Integer assetMad) {
		super(context, backplaneURL);
		this.assetId = assetId;
		this.uuid = uuid;
		this.assetMad = assetMad;
	}
	
	@Override
	public Response execute(Context context, Bundle savedState) {
        headerFlags = requestHeaderFlag;
		return super.execute(context, savedState);
	}
	
	@Override
	protected String getApiPath() {
		return "Subscriptions";
	}
	
	@Override
	protected String getRequestName() {
		return "client/checkPermissionPreDownloadStart";
	}
	
	@Override
	public JSONObject getHeader(Context context, Bundle savedState) {
		JSONObject header = super.getHeader(context, savedState);
		try {
			header.put("asset", assetId);
			if(uuid != null) {
				header.put("uuid", uuid);
			}
			if(assetMad != null && assetMad > -1) {
				header.put("asset_mad", assetMad);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return header;
	}
	
	/**
	 * Only code 0 permits; -61 to -64 are accepted replies but do not permit the download.
	 */
	public boolean downloadPermitted() {
		return responseCode == 0;
	}

    /** @exclude */
    public int getPermissionResponseCode() {
        // The listed codes pass through unchanged; any positive code maps to -300 and any other
        // negative code maps to -1; for example, 12 becomes -300 and -5 becomes -1.
        switch(responseCode)
        {
            case 0:
            case -61:
            case -62:
            case -63:
            case -64:
                return responseCode;
            default:
                if(responseCode > 0) return -300;
                return -1;
        }
    }
	
	@Override
	protected boolean handleResponse(Context context, JSONObject callback) {
		responseCode = getResponseCode(callback);
		// Positive codes also count as accepted, so their replies are parsed by fromJson.
		if (isAcceptedResponse(responseCode)) {
			try {
				// The log call runs first, so a JSONException there skips fromJson and leaves
				// assetPermission as it was.
				CnCLogger.Log.d("backplane permission start Response: " + JSONObjectInstrumentation.toString(callback, 1));
                assetPermission = AssetPermissionResponse.fromJson(callback, responseCode);
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response", e);
			}
		} else {
            // Non-accepted codes get a fixed AssetPermissionResponse, so assetPermission is never
            // null after this branch.
            assetPermission = new AssetPermissionResponse(-2, Integer.MAX_VALUE, Integer.MAX_VALUE);
	    	logResponse(callback, true);
	    	
	    }
		return true;
	}
	
    /** @exclude */
    public IAssetPermission getAssetPermission() {
        return assetPermission;
    }
	
	/**
	 * The parameter holds the numeric response code, not the JSON callback.
	 */
	private boolean isAcceptedResponse(int callback) {
		return callback == 0 || callback == -61 || 
				callback == -62 || 
				callback == -63 || 
				callback == -64 ||
                callback > 0;
	}
}
