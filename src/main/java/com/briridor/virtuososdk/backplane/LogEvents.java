/*
 * Uploads stored analytics events to the backplane Analytics API and removes them once the server
 * accepts them. getHeader adds the array built by collectEvents, which also records the highest
 * event id sent in maxEventId. On success, handleResponse uses that id to delete events up to it,
 * so the two calls must run in that order on the same instance.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.briridor.virtuososdk.database.impl.provider.EventInstance;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogEvents extends Request {

	// max id of events sent
	private int maxEventId;

	public LogEvents(Context context, String authority) {
		super(context, authority);
	}

	@Override
	public Response execute(Context context, Bundle extras) {
		headerFlags = requestHeaderFlag;
		return super.execute(context, extras);
	}

	@Override
	public JSONObject getHeader(Context context, Bundle extras) {

		JSONObject header = super.getHeader(context, extras);

		try {
			header.put("events", collectEvents(context, packageName));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return header;
	}

	/**
	 * Collect the events as a JSONArray suitable for inclusion in a transport
	 * package
	 * 
	 * @return the JSON array of events
	 */
	private JSONArray collectEvents(Context context, String authority) {
		JSONArray arr = new JSONArray();

		List<IVirtuosoEvent> events = new EventInstance(context, authority).getEvents();

		maxEventId = -1;
		for (IVirtuosoEvent t : events) {
			// Each event is cast to VirtuosoEvent to get its JSON form.
			arr.put(((VirtuosoEvent) t).toJson());
			// track the highest event id
			int eventid = Integer.parseInt(t.eventid());
			if (eventid > maxEventId) {
				maxEventId = eventid;
			}
		}
		return arr;
	}

	@Override
	protected boolean handleResponse(Context context, JSONObject jsonResponse) {

		Bundle extras = new Bundle();
		extras.putBoolean("did_fail", !isSuccess(jsonResponse));
		extras.putInt("failure_reason_code", getResponseCode(jsonResponse));
		
		if (isSuccess(jsonResponse)) {
			// The events sent are dropped, so the next upload carries only newer ones.
			new EventInstance(context, packageName).deleteEventsTo(maxEventId);
			try {
				CnCLogger.Log.d("backplane event Response: " + (jsonResponse instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) jsonResponse, 1) : jsonResponse.toString(1)));
			} catch (JSONException e) {
				CnCLogger.Log.e("json issue in request response",e);
			}
		}
		else {
			int resp = getResponseCode(jsonResponse);
			// On failure only response codes -8 and -9 are logged in full; other failures pass
			// without logging here.
			if (-8 == resp || -9 == resp) {
				logResponse(jsonResponse, true);
			}
		}
		// Always reports the response as handled; on failure the events stay stored and go out
		// with the next upload.
		return true;
	}

	@Override
	protected String getApiPath() {
		return "Analytics";
	}

	@Override
	protected String getRequestName() {
		return "client/logevents";
	}

}
