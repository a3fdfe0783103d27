/*
 * Adds a generated test asset to a feed through the Subscriptions API, under the request name
 * external/feed/addAsset. getHeader extends the base header with a "request" object that holds the
 * feed UUID and an asset with a random UUID and time-stamped metadata. execute sets the header
 * flags before handing control to the base Request. handleResponse only logs the reply and always
 * reports it as handled.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemAndNotifyDeviceRequest extends Request {
    /**
     * Formats the current time as hours, minutes, seconds and milliseconds, for example
     * 14:05:07.312, to label each generated asset.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss.S");
    private String feedUuid = null;

    public AddItemAndNotifyDeviceRequest(Context context, String apiPath, String feedUuid) {
        super(context, apiPath);
        // A null feed UUID selects the fixed test feed name, so feed_uuid in the header is never
        // null.
        if (null == feedUuid)
            this.feedUuid = "CLIENT_ADD_ITEM_TEST_FEED";
        else
            this.feedUuid = feedUuid;
    }
    public AddItemAndNotifyDeviceRequest(Context context, String apiPath) {
        this(context, apiPath, null);
    }

    @Override
    protected boolean handleResponse(Context context, JSONObject response) {
        CnCLogger.Log.i("AddItemAndNotifyDeviceRequest::handleComplete");
        try {
            if (null != response)
                CnCLogger.Log.i("add Response: " + (response instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) response, 4) : response.toString(4)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public Response execute(final Context context, final Bundle options)
    {
        // The inherited header flags are set before the base class runs the request, so the base
        // class reads the request-specific flag value.
        headerFlags = requestHeaderFlag;
        return super.execute(context, options);
    }

    @Override
    public JSONObject getHeader(Context context, Bundle params) {
        JSONObject header = super.getHeader(context, params);
        try {
            JSONObject requestAndResponse = new JSONObject();
            requestAndResponse.put("feed_uuid", feedUuid);

            JSONObject asset = new JSONObject();
            // A new random UUID on each call gives every built header a distinct asset identity.
            String token = "" + UUID.randomUUID().toString();
            asset.put("uuid", token);
            String time = timeFormat.format(new Date());
            JSONObject metadata = new JSONObject();
            // For example, the default feed at 14:05:07.312 yields the title "[14:05:07.312]
            // CLIENT_ADD_ITEM_TEST_FEED test asset".
            metadata.put("title", "[" + time + "] "+feedUuid+" test asset");
            metadata.put("desc", "test asset in "+feedUuid+": " + time);
            metadata.put("downloadURL", "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4");
            metadata.put("downloadEnabled", true);
            metadata.put("duration", 500);
            metadata.put("mime", "video/mp4");
            metadata.put("imageURL", "http://www.freegreatdesign.com/files/images/7/3193-assorted-cool-icon-png-2.jpg");
            asset.put("metadata", metadata);

            requestAndResponse.put("asset", asset);
            header.put("request", requestAndResponse);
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
    protected String getRequestName() {
        return "external/feed/addAsset";
    }

}
