/*
 * Reports finished downloads to the server's client/checkPermissionOnDownloadComplete path. It has
 * two modes. With an asset id it sends one entry from its constructor arguments. With a null asset
 * id it reads every row of the OutstandingDownloadEnds provider and records the highest row _id it
 * read. getHeader builds the completion list and sets cancelled when the list is empty. On a
 * successful reply, handleResponse deletes provider rows up to that recorded id, so rows added
 * after the query stay for a later request. The response code is kept for requestSuccessful.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.database.impl.provider.OutstandingDownloadEnds;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Reports ended downloads and checks the permission on download completion.
 * 
 *
 */
public class DownloadEndPermissionRequest extends Request {
	final String uuid;
	final String assetId;
	final String reason;
	/**
	 * Set by handleResponse; it is 0 until a response arrives.
	 */
	int responseCode;
	/**
	 * Stays -1 unless batch mode read rows; handleResponse deletes nothing while it is -1.
	 */
	int maxCompletedId = -1;
	
	public DownloadEndPermissionRequest(Context context, String backplaneURL, String assetId, String uuid, String reason) {
		super(context, backplaneURL);
		this.assetId = assetId;
		this.uuid = uuid;
		// toUpperCase() with no argument uses the default locale.
		this.reason = reason != null ? reason.toUpperCase() : null;
	}

	/**
	 * Builds the completion list from the outstanding download ends in the database.
	 * @param context
	 * @param backplaneURL
	 */
	public DownloadEndPermissionRequest(Context context, String backplaneURL) {
		// Passing a null assetId selects batch mode in buildCompletionList.
		this(context, backplaneURL, null, null, null);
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
		return "client/checkPermissionOnDownloadComplete";
	}
	
	@Override
	public JSONObject getHeader(Context context, Bundle savedState) {
		JSONObject header = super.getHeader(context, savedState);
		
		JSONArray completionList = buildCompletionList(context);
		
		// An empty list, from an empty table, a failed query or a failed single entry, sets
		// cancelled instead of sending an empty completion_list.
		if (completionList.length() == 0) {
			cancelled = true;
		} else {
			try {
				header.put("completion_list", completionList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return header;
	}

	private JSONArray buildCompletionList(Context context) {
		JSONArray assets = new JSONArray();
		
		// A null assetId selects batch mode; any non-null id, even "", selects single-entry mode.
		if (assetId == null) {
			Cursor c = null;
			try {
				String whereClause = null;
				// A null selection matches every outstanding row.
				c = context.getContentResolver().query(OutstandingDownloadEnds.Columns.CONTENT_URI(packageName), null, whereClause, null, null);
				if (c != null) {
					// Column indexes are looked up once per cursor, not once per row.
					final int COL_ASSET_ID = c.getColumnIndex("assetId");
					final int COL_UUID = c.getColumnIndex("uuid");
					final int COL_REASON = c.getColumnIndex("reason");
					final int COL_ID = c.getColumnIndex("_id");
					while(c.moveToNext()) {
				    	JSONObject ass = new JSONObject();
				    	ass.put("asset", c.getString(COL_ASSET_ID));
				    	ass.put("uuid", c.getString(COL_UUID));
				    	ass.put("reason", c.getString(COL_REASON));
				    	int id = c.getInt(COL_ID);
				    	// Keeps the largest _id seen; for example, rows 3, 7 and 5 leave 7, and a
				    	// later delete removes _id <= 7.
				    	if(id > maxCompletedId) {
				    		maxCompletedId = id;
				    	}
				    	assets.put(ass);
				    }
				}
			} catch (Exception e) {
				// Entries added before the exception stay in the list and are still sent.
				CnCLogger.Log.e(DownloadEndPermissionRequest.class.getName(), "Could not process outstanding downloads end.", e);
			} finally {
				// The finally block closes the cursor on both the normal and the exception path.
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}		
		} else {
			try {
		    	JSONObject ass = new JSONObject();
		    	ass.put("asset", assetId);
		    	// uuid is optional and is left out when null.
		    	if(uuid != null) {
		    		ass.put("uuid", uuid);
		    	}
		    	ass.put("reason", reason);
		    	assets.put(ass);
			} catch (Exception e) {
				CnCLogger.Log.e(DownloadEndPermissionRequest.class.getName(), "Could not process outstanding downloads end.", e);
			}		
		}
		
		CnCLogger.Log.d(DownloadsRemovedRequest.class.getName(), "Retrieved " + assets.length() + " outstanding assets");
		return assets;
	}
	
	public String getReason() {
		return reason;
	}
	
	/**
	 * @return Whether the server response code counts as a completed request.
	 */
	public boolean requestSuccessful() {
		// -63 is not among the completed codes here, although DownloadStartPermissionRequest
		// accepts it.
		return responseCode == 0 || responseCode == -61 || 
				responseCode == -62 || 
				responseCode == -64;
	}
	
	@Override
	protected boolean handleResponse(Context context, JSONObject callback) {
		// Stored before branching, so requestSuccessful reflects failed replies too.
		responseCode = getResponseCode(callback);
		if (isSuccess(callback)) {
			try {
				CnCLogger.Log.d("backplane permission end Response: " + JSONObjectInstrumentation.toString(callback, 1));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response", e);
			}
		    // Only batch mode sets maxCompletedId, so a single-entry request never deletes rows.
		    if(maxCompletedId > -1) {
			    try {
	                // Deletes by the id ceiling rather than the exact ids read; for example, with
	                // a maximum of 7, rows 1 to 7 are deleted and row 8, inserted after the query,
	                // remains.
	                int d = context.getContentResolver().delete(OutstandingDownloadEnds.Columns.CONTENT_URI(packageName), "_id<= ?", 
	                		 new String[]{"" + maxCompletedId});
	                CnCLogger.Log.d(DownloadEndPermissionRequest.class.getName(), "Removed " + d + " outstanding assets");
                } catch (Exception e) {
                	CnCLogger.Log.e(DownloadEndPermissionRequest.class.getName(), "Could not remove assets", e);
                } 
		    }
		} else {
	    	logResponse(callback, true);
	    }
		return true;
	}
}
