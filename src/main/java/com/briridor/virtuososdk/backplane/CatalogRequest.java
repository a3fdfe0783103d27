/*
 * Requests the catalog from the Subscriptions API as client/catalog. When subscribedOnly is set,
 * the header gains a filter with subscribed true and the since value. Otherwise the base header is
 * sent unchanged. The response is accepted without being processed.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogRequest extends Request {

    boolean subscribedOnly;
    /**
     * Sent only together with subscribedOnly; when that flag is false, this value is not used.
     */
    long since;
    public CatalogRequest(Context context, String apiPath, long since, boolean subscribedOnly) {
        super(context, apiPath);
        this.subscribedOnly = subscribedOnly;
        this.since = since;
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
        try {
            if (subscribedOnly) {
                JSONObject filter = new JSONObject();
                filter.put("subscribed", subscribedOnly);
                filter.put("since", since);
                // Filter that is sent for 123 as the since value: {"subscribed":true,"since":123}.
                header.put("filter", filter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return header;
    }

    @Override
    protected String getApiPath() {
        return "Subscriptions";
    }

    @Override
    protected boolean handleResponse(Context context, JSONObject response) {
        // Reports every response as handled without reading it.
        return true;
    }

    @Override
    protected String getRequestName() {
        return "client/catalog";
    }

}
