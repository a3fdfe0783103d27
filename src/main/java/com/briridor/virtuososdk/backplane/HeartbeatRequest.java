/*
 * Posts a heartbeat to the backplane and uses the server's Date response header to set the
 * VirtuosoClock. execute calls sendHeartbeat, which builds the URL with getUrl, posts a small JSON
 * body over OkHttp and records wall and monotonic timestamps around the call in the instance
 * fields. execute then parses the Date header with parseServerDate and hands those timestamps and
 * the server time to the clock. The timing fields are therefore only meaningful after
 * sendHeartbeat has run for the same call.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * This class is used to call the heartbeat endpoint of the backplane.
 */
public class HeartbeatRequest {
	private Context context;
	private BackplaneSettings settings;

	/**
	 * Filled by sendHeartbeat. Monotonic values come from SystemClock.elapsedRealtime, wall values
	 * from System.currentTimeMillis.
	 */
	protected long monotonicStart;
	protected long monotonicEnd;
	protected long wallStart;
	protected long wallEnd;
	/**
	 * Matches the HTTP Date header form; Locale.US keeps day and month names in English whatever
	 * the device locale.
	 */
	static private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

	
	public HeartbeatRequest(Context context, String srcAuthority) {
		monotonicStart = 0;
		monotonicEnd = 0;
		wallStart = 0;
		wallEnd = 0;
		this.context = context;
		settings = BackplaneSettings.getInstance(context, srcAuthority);
	}

	/**
	 * Returns true only for a 200 response whose Date header parses to a positive time. A null
	 * response, another status, a missing header or an unparseable date all return false without
	 * touching the clock.
	 */
	public boolean execute(VirtuosoClock clock) {
		Response response = sendHeartbeat();
		try {
			if(null != response && 200 == response.code()) {
				String date = response.header("date");
				if(null != date) {
					long syncDate = parseServerDate(date);
					// parseServerDate returns 0 on failure, so this check rejects bad dates.
					if(0 < syncDate)
					{
						CnCLogger.Log.d("Updating virtuoso clock from server time");
						clock.server(wallStart, wallEnd, monotonicStart, monotonicEnd, syncDate);
						return true;
					}
				}
			}
		} finally {
			// The response is closed on every path, including after a successful clock update.
			if (null != response)
				response.close();
		}
		return false;

	}

	

	private Response sendHeartbeat() {
		
		Response response = null;
		String url = getUrl();
		// Returns null with no network call when the settings hold no URL, and execute treats that
		// as failure.
		if (null == url || 0 == url.length()) {
			CnCLogger.Log.i("Attempted to post Backplane request, but URL is nil. Most like this means that the SDK hasn't registered with the backplane yet.");
			return null;
		}
			
		
		CnCLogger.Log.d(">>>>>>> ==================================");
		CnCLogger.Log.d("url: " + url);
		CnCLogger.Log.d(">>>>>>> ==================================");

		Headers.Builder headerBuilder = new Headers.Builder();
		headerBuilder.add("User-Agent", "VirtuosoBackplane client/foo/bar");
		Headers headers = headerBuilder.build();
	    try {
	    	// Connect and read timeouts are 30 seconds each, and the TLS helper wraps the builder
	    	// before build.
	    	OkHttpClient client = CommonUtil.enableTls12OnPreLollipop(new OkHttpClient.Builder()
					.connectTimeout(30000L,
							TimeUnit.MILLISECONDS)
					.readTimeout(30000L,
							TimeUnit.MILLISECONDS)
					.sslSocketFactory(
							CommonUtil.getSharedSSLSocketFactory(),
							CommonUtil.getSharedX509TrustManager()))
					.build();
	        CnCLogger.Log.i(">>>>>>> ==================================");
	        // build the request
	        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
	        if (headers != null) {
	            builder.headers(headers);
	        }

	       
	        builder.addHeader("Content-Type", "application/json");
	        builder.url(url);
	        // The body is always {"delay": 0}.
	        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"delay\": " + 0 + "}");
	        builder.post(body);
	        okhttp3.Request req = (!(builder instanceof okhttp3.Request.Builder)) ? builder.build() : OkHttp3Instrumentation.build((okhttp3.Request.Builder) builder);

	        CnCLogger.Log.d(">>>>>>> ==================================");
	        Headers headerOne = req.headers();
	        if (null != headerOne)
	        	CnCLogger.Log.d(headerOne.toString());
	        CnCLogger.Log.d(">>>>>>> ==================================");
	        // Start times are taken right before the blocking call and end times right after, so
	        // the window brackets the round trip in which the server stamped its Date.
	        wallStart = System.currentTimeMillis();
	        monotonicStart = SystemClock.elapsedRealtime();
	        response = (!(client instanceof OkHttpClient) ? client.newCall(req) : OkHttp3Instrumentation.newCall((OkHttpClient) client, req))
	                .execute();
        	monotonicEnd = SystemClock.elapsedRealtime();
        	// The end wall time is derived from the monotonic elapsed time rather than read again,
        	// so a wall-clock change during the call does not skew it. For example, wallStart
        	// 1,000,000 with elapsedRealtime going from 500 to 800 gives wallEnd 1,000,300.
        	wallEnd = wallStart + (monotonicEnd - monotonicStart);
	        int code = response.code();
	        if (200 != code) {
	        	CnCLogger.Log.w("Heartbeat FAILURE: " + code);
	        }
	    } catch (Exception ex) {
	    	CnCLogger.Log.d("Could not complete heartbeat api request: " + ex.getMessage());
	    }
	    
	    return response;
	}

	/**
	 * Returns null for a missing or empty base URL. Otherwise it adds a slash only when one is
	 * absent, so base "X" and "X/" both become "X/Subscriptions/client/heartbeat".
	 */
	protected String getUrl() {
		URL url = settings.getURL();
		if (null == url)
			return null;
		String urlString = url.toString();
		if (TextUtils.isEmpty(urlString))
			return null;

		if (false == urlString.endsWith("/"))
			urlString += "/";
		
		urlString += "Subscriptions/client/heartbeat";
		return urlString;
	}
	
	
	/**
	 * Returns the parsed time in epoch milliseconds, or 0 when the string does not match the
	 * format.
	 */
	protected synchronized long parseServerDate(String dateString) {
		long result = 0;
		try {
			Date serverDate = dateFormat.parse(dateString);
			result = serverDate.getTime();
		} catch (ParseException e) {
			CnCLogger.Log.d("Invalid date parsed in heartbeat header: " + dateString + " : " + e.getMessage());
		}
		return result;
	}



}
