/*
 * Reports downloads recorded as removed to the backplane Subscriptions API and then clears those
 * records. getHeader calls collectRemovedAssets, which reads every row of the outstanding-removals
 * table into two lists and remembers the largest row id. The first list holds asset ids, and the
 * second holds asset and uuid pairs. handleResponse later uses that largest id to delete only rows
 * up to it. highestId is therefore shared between building the header and handling the reply, and
 * the two must run in that order on the same instance.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.database.impl.provider.OutstandingDownloadsRemoved;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadsRemovedRequest extends Request {
	
	// this is the highest ID in the supplied list of removed downloads
	private int highestId;

	public DownloadsRemovedRequest(Context context, String authority) {
		super(context, authority);
		highestId = -1;
	}
	
	@Override
	public Response execute(Context context, Bundle extras) {
		// Picks the header parts for this request before handing it to the base class.
		headerFlags = requestHeaderFlag;
		return super.execute(context, extras);
	}
	
	
	@Override
	public JSONObject getHeader(Context context, Bundle extras) {
		
		JSONObject header = super.getHeader(context, extras);
		JSONObject removedPayload = collectRemovedAssets(context);
		
		try {
			JSONArray assetIds = (JSONArray)removedPayload.get("assets");
			JSONArray assetsDetailed = (JSONArray)removedPayload.get("assets_detailed");
			// With no removed downloads the request is flagged as cancelled rather than sent with
			// empty lists.
			if(assetIds.length() != 0) {
				header.put("assets", assetIds);
				header.put("assets_detailed", assetsDetailed);
			} else {
				cancelled = true;
			}
		
		} catch (JSONException e) {
			CnCLogger.Log.e(DownloadsRemovedRequest.class.getName(),"could not add assets", e);
			// A header that cannot be filled in is cancelled too.
			cancelled = true;
		}
		
		return header;
	}

	
	private JSONObject collectRemovedAssets(Context context) {

		JSONObject result = new JSONObject();

		Cursor cursor = null;
		JSONArray assetIds = new JSONArray();
		JSONArray assetsDetailed = new JSONArray();
		try {
			// Queries the whole table with no selection, so every outstanding removal goes out in
			// one request.
			cursor = context.getContentResolver().query(OutstandingDownloadsRemoved.Columns.CONTENT_URI(packageName), null, null, null, null);

			// cache column indexes
			int idColumn = cursor.getColumnIndex("_id");
			int assetIdColumn = cursor
					.getColumnIndex("assetId");
			int uuidColumn = cursor.getColumnIndex("uuid");
			
			if (cursor != null){

				while (cursor.moveToNext()){
					int id = cursor.getInt(idColumn);
					String assetId = cursor.getString(assetIdColumn);
					String uuid = cursor.getString(uuidColumn);
					
					// Example: rows with ids 3, 9 and 5 leave highestId at 9.
					if (id > highestId) {
						highestId = id;
					}
					
					assetIds.put(assetId);
					JSONObject detail = new JSONObject();
					detail.put("asset", assetId);
					detail.put("uuid", uuid);
					assetsDetailed.put(detail);
				}
			}
			// If the query or a read throws before here, these puts are skipped and the result has
			// no "assets" key. getHeader's get then throws JSONException and cancels the request.
			result.put("assets", assetIds);
			result.put("assets_detailed", assetsDetailed);
		} catch (Exception e) {
			CnCLogger.Log.e(DownloadsRemovedRequest.class.getName(),"Could not process outstanding downloads removed.", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		CnCLogger.Log.d(DownloadsRemovedRequest.class.getName(),"Retrieved " + assetIds.length() + " outstanding assets");
		return result;
	}

	@Override
	protected boolean handleResponse(Context context, JSONObject jsonResponse) {
		
		if(isSuccess(jsonResponse)) {
			try {
				CnCLogger.Log.d("backplane downloads removed Response: " + (jsonResponse instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) jsonResponse, 1) : jsonResponse.toString(1)));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response",e);
			}
		
			// now clean up any ids we've processed 
			if (highestId > -1) {
				try {
					// Deletes by "_id <= highestId" rather than by the ids sent. With highestId 9,
					// rows 3, 5 and 9 are deleted, while any row with a larger id, such as one
					// added after the query, stays for the next run.
					int result = context.getContentResolver().delete(OutstandingDownloadsRemoved.Columns.CONTENT_URI(packageName), "_id<= ?", new String[] {"" + highestId});
					CnCLogger.Log.d(DownloadsRemovedRequest.class.getName(),"Removed " + result + " outstanding assets");
				} catch (Exception e) {
					CnCLogger.Log.e(DownloadsRemovedRequest.class.getName(),"Could not remove assets", e);
				}
			}	
		}
		else {
			logResponse(jsonResponse, true);
		}
		// Returns true whether the call succeeded or not; on failure the rows are kept and sent
		// again next time.
		return true;
	}

	@Override
	protected String getApiPath() {
		return "Subscriptions";
	}

	@Override
	protected String getRequestName() {
		return "client/downloadsRemoved";
	}



}
