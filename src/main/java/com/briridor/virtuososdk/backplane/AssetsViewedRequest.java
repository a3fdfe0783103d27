/*
 * Uploads the locally recorded asset-viewed events to the Subscriptions API as
 * client/logAssetsViewed and removes them after a successful reply. getHeader reads every row from
 * the AssetViewed content provider into a completion_list array and remembers the highest row id
 * it saw. On success, handleResponse deletes the rows up to that id, so rows recorded after the
 * read remain for a later request. With nothing to send, or when the list cannot be added, the
 * request is marked cancelled.
 */
package com.briridor.virtuososdk.backplane;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.database.impl.provider.AssetViewed;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetsViewedRequest extends Request {

    /**
     * Highest _id read by collectViewedAssets. It stays -1 when nothing was read, which skips the
     * deletion, and it is only ever raised.
     */
    private int lastViewedId = -1;

    public AssetsViewedRequest(Context context, String apiPath) {
        super(context, apiPath);
    }

    @Override
    public Response execute(final Context context, final Bundle options)
    {
        headerFlags = requestHeaderFlag;
        return super.execute(context, options);
    }

    @Override
    public JSONObject getHeader(Context context, Bundle params) {
        JSONObject header = super.getHeader(context, params);

        JSONArray array = collectViewedAssets(context);
        // An empty list, including one left empty by a failed query, sets the inherited cancelled
        // flag instead of sending an empty completion list.
        if(array.length() == 0)
        {
            cancelled = true;
        }
        else
        {
            try {
                header.put("completion_list", array);
            } catch (JSONException e) {
                CnCLogger.Log.e("could not add assets", e);
                cancelled = true;
            }
        }

        return header;
    }

    private JSONArray collectViewedAssets(Context context)
    {
        JSONArray json = new JSONArray();
        Cursor cursor = null;
        try {

            // Reads all rows and all columns for this package with no selection or sort order, so
            // the row order is up to the provider.
            cursor = context.getContentResolver().query(AssetViewed.Columns.CONTENT_URI(packageName), null, null, null, null);

            int idColumn = cursor.getColumnIndex("_id");
            int assetIdColumn = cursor.getColumnIndex("assetId");
            int uuidColumn = cursor.getColumnIndex("uuid");

            if (null != cursor) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idColumn);
                    String asset = cursor.getString(assetIdColumn);
                    String uuid = cursor.getString(uuidColumn);
                    // Keeps the maximum id rather than the last one read, because the order is not
                    // fixed; for example, ids 7, 3 and 9 leave 9.
                    if(id > lastViewedId) lastViewedId = id;
                    JSONObject obj = new JSONObject();
                    obj.put("asset", asset);
                    obj.put("uuid", uuid);
                    json.put(obj);

                }
            }
        }
        catch (Exception ex)
        {
            // Any exception while reading is logged, and the objects collected before it are still
            // returned and sent.
            CnCLogger.Log.e(AssetsViewedRequest.class.getName(), "Could not process outstanding assets viewed.", ex);
        }
        finally {
            // The cursor is closed on every path, including after an exception.
            if(null != cursor && !cursor.isClosed())
                cursor.close();
        }

        CnCLogger.Log.d(AssetsViewedRequest.class.getName(), "Retrieved " + json.length() + " outstanding assets viewed");

        return json;
    }


    @Override
    protected boolean handleResponse(Context context, JSONObject response) {
        if (isSuccess(response)) {

            // print or log response
            try {
                CnCLogger.Log.d("backplane assets viewed Response: " + (response instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) response, 1) : response.toString(1)));
            } catch (JSONException e) {
                CnCLogger.Log.e("json issue in request response", e);
            }

            // remove all assets uploaded
            if(lastViewedId > -1) {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    // Deletes only rows up to the highest id that was sent; for example, with
                    // lastViewedId 9 the selection is _id<= 9, and a row 10 recorded meanwhile is
                    // kept.
                    int numRows = resolver.delete(AssetViewed.Columns.CONTENT_URI(packageName), "_id<= ?", new String[]{lastViewedId + ""});
                    CnCLogger.Log.d(AssetsViewedRequest.class.getName(), "Removed " + numRows + " outstanding assets viewed");
                }
                catch (Exception ex)
                {
                    CnCLogger.Log.e(AssetsViewedRequest.class.getName(), "Could not remove assets viewed", ex);
                }
            }

        } else {
            // On failure the rows stay in the provider for a later attempt, and the response is
            // still reported as handled.
            logResponse(response, true);
        }
        return true;
    }

    @Override
    protected String getApiPath() {
        return "Subscriptions";
    }

    @Override
    protected String getRequestName() {
        return "client/logAssetsViewed";
    }

}
