/*
 * Builds, signs and sends JSON POST requests to a backplane server whose base URL comes from the
 * package's BackplaneSettings, then turns the HTTP outcome into a JSON object for subclasses to
 * handle. Subclasses supply the API path, the request name and handleResponse, and set headerFlags
 * to choose which sections getHeader puts into the body. execute builds the URL, checks the shared
 * clock, assembles body and HTTP headers, signs host, URL, body and key with HMAC-SHA256 and sends
 * the signature as a sig query parameter. executeToJson wraps execute, maps null, 401 and other
 * failures to response_header objects, applies device_information to settings and hands the result
 * to processResponse, which broadcasts a failure action when the subclass does not report success.
 * One VirtuosoClock is shared by all instances through a static AtomicReference.
 */
package com.briridor.virtuososdk.backplane;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.briridor.VirtuosoSDK;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.subscriptions.PushTokenManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.VirtuosoClock;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * headerFlags starts at 0, so a subclass that sets no flags sends an empty body "{}"; each flag
 * bit set adds one independent section in getHeader.
 */
public abstract class Request {


    /**
     * execute reads a nested Bundle under this key from the request extras, and buildHeaders turns
     * each of its entries into one HTTP header.
     */
    public static final String EXTRA_HTTP_HEADER_BUNDLE = "extra_http_header_bundle";
    /**
     * WebContext holds string constants for the different Web APIs
     * used by the SDK
     */
    public class WebContext {

        public static final String SUBSCRIPTIONS = "Subscriptions";
        public static final String ANALYTICS = "Analytics";
    }

    /**
     * BackplaneHeader provides string constants for most common JSON keys used on the SDK backplane
     */
    public static class BackplaneHeader {
        /**
         * Top-level keys of the request body; each section is written only when its bit is set in
         * headerFlags.
         */
        public static final String REQUEST_HEADER = "request_header";
        public static final String NICK_NAME = "nick_name";
        public static final String DOWNLOAD_SETTINGS = "download_settings";
        private BackplaneHeader() {}
        /**
         * Keys looked up in the extras as string array lists and copied into JSON arrays under
         * download_settings.
         */
        public class DownloadSettings {
            public static final String DEVICES_DISABLED = "devices_disabled";
            public static final String DEVICES_ENABLED = "devices_enabled";
        }
        public static class RequestHeader {
            public static final String TIMESTAMP = "timestamp";
            /**
             * Key to pass device id to service request.
             */
            public static final String DEVICE_ID = "device_id";
            /**
             * Key to pass user id to service request.
             */
            public static final String USER_ID = "user_id";
            /**
             * Key to pass external device id to service request.
             */
            public static final String EXTERNAL_DEVICE_ID = "external_device_id";
            /**
             * Key to pass the cloud configuration group id to service request.
             */
            public static final String GROUP_ID = "group_id";
            public static final String KEY = "key";
            public static final String CLIENT_VERSION = "client_version";
            public static final String PROTOCOL_VERSION = "protocol_version";
            public static final String DEVICE_MODEL = "device_model";
            public static final String DEVICE_VERSION = "device_version";
            public static final String MAGIC_NUMBER = "magic_number";

            private RequestHeader() {}
            /**
             * Android's org.json writes a non-JSON value with toString when serializing, so these
             * constants go into the body as the strings toString returns.
             */
            public enum Defaults {
                PROTOCOL_VERSION, DEVICE_VERSION, DEVICE_MODEL, MAGIC_NUMBER;

                @Override
                public String toString() {
                    // Each constant maps to the value sent in the request header; DEVICE_VERSION
                    // joins the OS release and SDK level, e.g. release 13 on level 33 gives "13
                    // (33)". None of the four constants reaches the default branch.
                    switch (this) {
                        case PROTOCOL_VERSION:
                            return "0.5";
                        case DEVICE_MODEL:
                            return android.os.Build.MODEL;
                        case DEVICE_VERSION:
                            return android.os.Build.VERSION.RELEASE+" ("+android.os.Build.VERSION.SDK_INT+")";
                        case MAGIC_NUMBER:
                            return "70b3ee562e77dee7";
                        default:
                            return "Defaults";
                    }
                }
            }

        }

    }

    /**
     * Inner class providing keys to backplane response dictionary.
     */
    public class Keys {
        /**
         * Keys of the response's device_information object; DOWNLOAD_ENABLED is read by
         * updateDeviceInfo.
         */
        public static final String DOWNLOAD_ENABLED = "download_enabled";
        public static final String REMOTE_WIPE = "remote_wipe";
    }


    /*package*/ BackplaneSettings settings;
    /**
     * Source of the asset id list written under current_assets when currentAssetsFlag is set.
     */
    Assets assets;
    protected String packageName;
    /**
     * When true, execute returns null just before any network work, and executeToJson then logs
     * the null response as a cancellation instead of a failure.
     */
    protected Boolean cancelled = Boolean.FALSE;
    /**
     * When true, execute refuses to send unless the shared clock exists and reports itself
     * trusted.
     */
    protected boolean requiresTrustedClock = true;

    /**
     * Bit mask tested against the flag fields below; for example 1 | 2 = 3 yields request_header
     * and nick_name but no download_settings, current_assets or push_registration.
     */
    protected int headerFlags;
    /**
     * Timing of the last execute call: the elapsed values come from SystemClock.elapsedRealtime
     * and the wall times from System.currentTimeMillis.
     */
    protected long requestStartElapsed = 0;
    protected long requestEndElapsed = 0;
    protected long requestStartTime = 0;
    protected long requestEndTime = 0;
    /**
     * Set true when a call returns HTTP 200; this class does not set it back to false.
     */
    protected boolean succeeded = false;
    /**
     * Shared by every Request in the process; whichever constructor or getRequestHeader call runs
     * first installs the clock, and later compareAndSet calls leave it in place.
     */
    protected static final AtomicReference<VirtuosoClock> clockRef = new AtomicReference<VirtuosoClock>(null);
    /**
     * Each flag is a distinct power of two, so (headerFlags & flag) == flag tests exactly one bit.
     */
    protected int requestHeaderFlag = 1;
    protected int nickNameFlag = 2;
    protected int downloadSettingsFlag = 4;
    protected int currentAssetsFlag = 8;
    protected int pushRegistrationFlag = 16;
    /**
     * Package name plus a dot; broadcastAction prefixes actions with it.
     */
    final String actionPrefix;

    /**
     * The argument to compareAndSet is evaluated first, so
     * VirtuosoClock.getInstance(...).reloadIfNeeded() runs on every construction even when a clock
     * is already stored.
     */
    protected Request(Context context, String packageName) {
        this.packageName = packageName;
        this.actionPrefix = packageName + ".";
        settings = BackplaneSettings.getInstance(context, this.packageName);
        assets = new Assets(context, this.packageName);
        clockRef.compareAndSet(null, VirtuosoClock.getInstance(context, packageName).reloadIfNeeded());
    }

    /**
     * Joins the settings URL, the API path and the request name with exactly one slash at each
     * joint; for a base "h/v1", API path "/sdk" and request name "/register", the steps give
     * "h/v1/", then "h/v1/sdk/", then "h/v1/sdk/register". A null or empty settings URL yields
     * null, which execute treats as "not registered yet".
     */
    protected String buildUrl(Context context) {
        URL url = this.settings.getURL();
        if (url == null)
            return null;
        String ret = url.toString();

        if (TextUtils.isEmpty(ret))
            return null;
        // ensure trailing slash
        if (!ret.endsWith("/"))
            ret += "/";

        String apiPath = this.getApiPath();
        if (apiPath == null) apiPath = "";
        // replaceFirst takes "/" as a regex, which matches a literal slash, and removes only the
        // first one.
        if (apiPath.startsWith("/"))
            apiPath = apiPath.replaceFirst("/","");
        if (!apiPath.endsWith("/"))
            apiPath += "/";
        ret += apiPath;

        String reqPath = this.getRequestName();
        if (reqPath != null && reqPath.startsWith("/"))
            reqPath = reqPath.replaceFirst("/","");

        ret += reqPath;

        return ret;
    }

    protected abstract String getApiPath();

    protected abstract String getRequestName();

    /**
     * This is the top level method for headers.  It is used for common values we add in all cases
     * apart from subscriptions requests.
     *
     * The class can also provide its own header objects.
     * @param context The context
     * @param extras The bundle object passed in for the request.
     * @return a JSONObject with all the headers required.
     */
    public JSONObject getHeader(Context context, Bundle extras) {
        // Each section sits in its own try, so a JSONException in one is printed and the remaining
        // sections are still built. The extras must be non-null whenever the nick_name or
        // download_settings flag is set, because both sections call methods on it.
        JSONObject ret = new JSONObject();
        if ((headerFlags & requestHeaderFlag) == requestHeaderFlag) {
            try {
                ret.put(BackplaneHeader.REQUEST_HEADER, getRequestHeader(context, extras));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If the fallback chain is used, the name found is saved as the nickname, so the next
        // request stops at the stored-nickname step.
        if ((headerFlags & nickNameFlag) == nickNameFlag) {
            try {
                // try to get device nickname. If not available, use device id
                // if this does not exist, create one and store as both device id
                String name;
                if (extras.containsKey(BackplaneHeader.NICK_NAME))
                    name = extras.getString(BackplaneHeader.NICK_NAME);
                else {
                    name = settings.getDeviceNickname();
                    if (TextUtils.isEmpty(name)) {
                        name = settings.getDeviceId();
                        if (TextUtils.isEmpty(name)) {
                            name = CommonUtil.DeviceUidUtils.getOrSetUid(context);
                            settings.setDeviceId(name);
                        }
                        settings.setDeviceNickname(name).save();
                    }
                }
                ret.put(BackplaneHeader.NICK_NAME, name);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // download_settings is always added when this flag is set, even with neither list present,
        // e.g. "download_settings":{}.
        if ((headerFlags & downloadSettingsFlag) == downloadSettingsFlag) {
            try {
                JSONObject dlSettings = new JSONObject();

                List<String> devicesEnabled = extras.getStringArrayList(BackplaneHeader.DownloadSettings.DEVICES_ENABLED);
                if (devicesEnabled != null) {
                    JSONArray jsonDevicesEnabled = new JSONArray();
                    for (String device : devicesEnabled) {
                        jsonDevicesEnabled.put(device);
                    }
                    dlSettings.put(BackplaneHeader.DownloadSettings.DEVICES_ENABLED, jsonDevicesEnabled);
                }

                List<String> devicesDisabled = extras.getStringArrayList(BackplaneHeader.DownloadSettings.DEVICES_DISABLED);
                if (devicesDisabled != null) {
                    JSONArray jsonDevicesDisabled = new JSONArray();
                    for (String device : devicesDisabled) {
                        jsonDevicesDisabled.put(device);
                    }
                    dlSettings.put(BackplaneHeader.DownloadSettings.DEVICES_DISABLED, jsonDevicesDisabled);
                }
                ret.put(BackplaneHeader.DOWNLOAD_SETTINGS, dlSettings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Asset ids go into the array in the order assets.getCurrentAssets returns them.
        if((headerFlags & currentAssetsFlag) == currentAssetsFlag) {
            try{
                JSONArray jsonCurrentAssets = new JSONArray();
                for (String assetId : assets.getCurrentAssets()) {
                    jsonCurrentAssets.put(assetId);
                }
                ret.put("current_assets", jsonCurrentAssets);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // push_registration is written only with a non-empty token; otherwise the section is left
        // out and the token lookup runs again on the next request that carries this flag.
        if ((headerFlags & pushRegistrationFlag) == pushRegistrationFlag) {
            try {
                JSONObject pushRegistration = new JSONObject();
                PushTokenManager manager = PushTokenManager.getInstance();
                String token = manager.getRegistrationId(context, packageName);
                if (!TextUtils.isEmpty(token)) {
                    pushRegistration.put("service", manager.tokenType());
                    pushRegistration.put("token", token);
                    ret.put("push_registration", pushRegistration);
                } else {
                    CnCLogger.Log.w("cannot supply GCM/ADM token to backplane request: Attempting to acquire on each request");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Every field prefers a value from extras, copied as whatever object type the bundle holds,
     * and otherwise falls back to settings, the clock or a default. A JSONException stops the
     * remaining fields and returns what was filled so far.
     */
    public JSONObject getRequestHeader(Context context, Bundle extras) {
        JSONObject ret = new JSONObject();
        try {

            if (extras.containsKey(BackplaneHeader.RequestHeader.TIMESTAMP))
                ret.put(BackplaneHeader.RequestHeader.TIMESTAMP, extras.get(BackplaneHeader.RequestHeader.TIMESTAMP));
            else {
                // Installs the clock if none is stored yet, then takes the timestamp in seconds
                // from whichever clock the reference holds.
                clockRef.compareAndSet(null, VirtuosoClock.getInstance(context, this.packageName).reloadIfNeeded());
                ret.put(BackplaneHeader.RequestHeader.TIMESTAMP, clockRef.get().timeInSeconds());
            }


            if (extras.containsKey(BackplaneHeader.RequestHeader.DEVICE_ID))
                ret.put(BackplaneHeader.RequestHeader.DEVICE_ID, extras.get(BackplaneHeader.RequestHeader.DEVICE_ID));
            else {
                // A missing device id is generated and saved, so later requests and the nickname
                // fallback in getHeader see the same id.
                String devId = settings.getDeviceId();
                if (TextUtils.isEmpty(devId)) {
                    devId = CommonUtil.DeviceUidUtils.getOrSetUid(context);
                    settings.setDeviceId(devId).save();
                }
                ret.put(BackplaneHeader.RequestHeader.DEVICE_ID, devId);
            }

            if (extras.containsKey(BackplaneHeader.RequestHeader.USER_ID))
                ret.put(BackplaneHeader.RequestHeader.USER_ID, extras.get(BackplaneHeader.RequestHeader.USER_ID));
            else {
                // if not passed in as a parameter, retrieve the value set in the settings, only pass in if not empty
                String userId = settings.getUserId();
                // An empty stored user id leaves user_id out of the header entirely.
                if (!TextUtils.isEmpty(userId))
                    ret.put(BackplaneHeader.RequestHeader.USER_ID, userId);
            }

            if (extras.containsKey(BackplaneHeader.RequestHeader.EXTERNAL_DEVICE_ID)) {
                ret.put(BackplaneHeader.RequestHeader.EXTERNAL_DEVICE_ID, extras.get(BackplaneHeader.RequestHeader.EXTERNAL_DEVICE_ID));
            } else {
                // Written even when absent from settings; Android's JSONObject.put with a null
                // value removes the key, so a null id just leaves the field out.
                String externalDevId = settings.getExternalDeviceId();
                ret.put(BackplaneHeader.RequestHeader.EXTERNAL_DEVICE_ID, externalDevId);
            }

            /*
             * if not in extras get the API key from the settings.
             */
            if (extras.containsKey(BackplaneHeader.RequestHeader.KEY))
                ret.put(BackplaneHeader.RequestHeader.KEY, extras.get(BackplaneHeader.RequestHeader.KEY));
            else {
                // The public key is sent as Base64 of its bytes in the platform default charset,
                // on one line because of NO_WRAP.
                String key = settings.getPublicKey();
                if(key != null)
                    ret.put(BackplaneHeader.RequestHeader.KEY, Base64.encodeToString(new String(key).getBytes(), Base64.NO_WRAP));
            }



            // client_version always comes from the SDK constant; it is the only field here that
            // extras cannot override.
            ret.put(BackplaneHeader.RequestHeader.CLIENT_VERSION, VirtuosoSDK.VERSION);
            if (extras.containsKey(BackplaneHeader.RequestHeader.PROTOCOL_VERSION))
                ret.put(BackplaneHeader.RequestHeader.PROTOCOL_VERSION, extras.get(BackplaneHeader.RequestHeader.PROTOCOL_VERSION));
            else
                ret.put(BackplaneHeader.RequestHeader.PROTOCOL_VERSION, BackplaneHeader.RequestHeader.Defaults.PROTOCOL_VERSION);

            if (extras.containsKey(BackplaneHeader.RequestHeader.DEVICE_MODEL))
                ret.put(BackplaneHeader.RequestHeader.DEVICE_MODEL, extras.get(BackplaneHeader.RequestHeader.DEVICE_MODEL));
            else
                ret.put(BackplaneHeader.RequestHeader.DEVICE_MODEL, BackplaneHeader.RequestHeader.Defaults.DEVICE_MODEL);

            if (extras.containsKey(BackplaneHeader.RequestHeader.DEVICE_VERSION))
                ret.put(BackplaneHeader.RequestHeader.DEVICE_VERSION, extras.get(BackplaneHeader.RequestHeader.DEVICE_VERSION));
            else
                ret.put(BackplaneHeader.RequestHeader.DEVICE_VERSION, BackplaneHeader.RequestHeader.Defaults.DEVICE_VERSION);

            if (extras.containsKey(BackplaneHeader.RequestHeader.MAGIC_NUMBER))
                ret.put(BackplaneHeader.RequestHeader.MAGIC_NUMBER, extras.get(BackplaneHeader.RequestHeader.MAGIC_NUMBER));
            else
                ret.put(BackplaneHeader.RequestHeader.MAGIC_NUMBER, BackplaneHeader.RequestHeader.Defaults.MAGIC_NUMBER);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts with a fixed User-Agent and appends one header per bundle entry using the value's
     * toString; Headers.Builder.add appends, so a bundle entry named User-Agent produces a second
     * User-Agent line. A null bundle gives only the User-Agent header.
     */
    Headers buildHeaders(Context context, Bundle extras) {
        Headers.Builder bldr = new Headers.Builder();
        bldr.add("User-Agent", "VirtuosoBackplane client/foo/bar");
        if (extras != null)
        {
            for(String key: extras.keySet())
            {
                bldr.add(key, extras.get(key).toString());
            }
        }

        return bldr.build();
    }

    /**
     * Unboxes the cancelled flag.
     */
    public boolean requestCancelled() {
        return cancelled;
    }

    /**
     * Execute a request synchronously.
     * @param context Containing application context.
     * @param extras A bundle containing any required data to build the request.
     * @return The response, or null if the request could not be sent.
     */
    public Response execute(final Context context, final Bundle extras) {
        // A null or empty URL returns null without any network call; executeToJson turns that null
        // into a response_code -10000 object.
        String url = this.buildUrl( context );
        okhttp3.Request request = null;
        if (url==null || url.length() == 0 ) {
            CnCLogger.Log.i("Attempted to post Backplane request, but URL is nil. Most like this means that the SDK hasn't registered with the backplane yet.");
            return null;
        }

        // An untrusted clock is asked to reload so a later call may pass, but this call still
        // returns null.
        if (this.requiresTrustedClock) {
            VirtuosoClock clock = clockRef.get();
            if (clock == null || !clock.trusted())
            {
                CnCLogger.Log.i("Attempted to post Backplane request, but trusted clock null or untrusted.");
                if (clock != null)
                    clock.reloadIfNeeded();
                return null;
            }
        }

        CnCLogger.Log.i(">>>>>>> ==================================");
        CnCLogger.Log.i("url: "+url);
        CnCLogger.Log.i(">>>>>>> ==================================");
        // The body is built before the cancellation check, and extras must be non-null here
        // because getBundle is called on it.
        JSONObject header = this.getHeader(context, extras);

        // getBundle returns null when the nested bundle is missing, in which case buildHeaders
        // adds only User-Agent.
        Headers headers = buildHeaders(context, extras.getBundle(Request.EXTRA_HTTP_HEADER_BUNDLE));

        if (cancelled)
            return null;

        okhttp3.Response resp = null;
        try
        {
            // A new client is built on each call with 30-second connect and read timeouts and the
            // shared SSL socket factory and trust manager, and is passed through
            // CommonUtil.enableTls12OnPreLollipop before build.
            OkHttpClient client = CommonUtil.enableTls12OnPreLollipop(new OkHttpClient.Builder()
                    .connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(CommonUtil.getSharedSSLSocketFactory(), CommonUtil.getSharedX509TrustManager()))
                    .build();

            // Signing needs the private key; an empty one returns null before anything is sent.
            String key = settings.getPrivateKey();

            /*
             * signing is done on the json payload as it would currently be received by the server
             */

            String host = this.getHost(url);

            if (TextUtils.isEmpty(key)) {
                CnCLogger.Log.w("cannot sign request: no private key supplied: Must call startup(): url " + url);
                return null;
            }
            // The signature base uses the URL before the sig parameter is added, the serialized
            // body and the host with any explicit port.
            String base = this.buildSignatureBase(url, (!(header instanceof JSONObject) ? header.toString() : JSONObjectInstrumentation.toString((JSONObject)header)), host);
            // The key is non-empty at this point, so the HMAC-SHA256 branch is the one taken, and
            // its result is appended to the URL as the sig query parameter as returned.
            String sig = (key != null ? CommonUtil.encodeHmacSHA256(key, base) : base);
            url += "?sig=" + sig;


            /*
             * post to the url
             */
            CnCLogger.Log.i(">>>>>>> ==================================");
            // Bundle headers go in first and Host and Content-Type are then appended with
            // addHeader, so a bundle entry with the same name results in both values being sent.
            okhttp3.Request.Builder reqBldr = new okhttp3.Request.Builder();
            if (headers != null)
                reqBldr.headers(headers);
            reqBldr.addHeader("Host", host);
            reqBldr.addHeader("Content-Type", "application/json");
            reqBldr.url(url);

            // Post the data to the service
            if (header != null)
            {

                // Serialized the same way as the signing payload, and header is not modified in
                // between, so the body sent matches the body that was signed.
                String json = (!(header instanceof JSONObject) ? header.toString() : JSONObjectInstrumentation.toString((JSONObject)header));
                reqBldr.post( RequestBody.create( MediaType.parse( "application/json" ), json) );
                CnCLogger.Log.i("sending ["+url+"]: "+json);
            }

            // Builds the request through the instrumentation helper, since the builder is always
            // an okhttp3.Request.Builder.
            request = (!(reqBldr instanceof okhttp3.Request.Builder) ? reqBldr.build() : OkHttp3Instrumentation.build((okhttp3.Request.Builder)reqBldr));

            CnCLogger.Log.i(">>>>>>> ==================================");
            // Logs the headers of the outgoing request, not of a response.
            Headers resHeaders = request.headers();
            if (resHeaders != null)
            {
                CnCLogger.Log.i(resHeaders.toString());
            }
            CnCLogger.Log.i(">>>>>>> ==================================");

            // Wall-clock start and monotonic start are read together so the end time can be
            // derived from the elapsed difference.
            requestStartTime = System.currentTimeMillis();
            requestStartElapsed = SystemClock.elapsedRealtime();
            resp = (!(client instanceof OkHttpClient) ? client.newCall(request) : OkHttp3Instrumentation.newCall((OkHttpClient)client, request)).execute();
            requestEndElapsed = SystemClock.elapsedRealtime();
            // The end wall time is the start wall time plus the monotonic duration, so a clock
            // change during the call does not distort it; start 1,000,000 ms with elapsed 5,000
            // then 5,250 gives an end of 1,000,250 ms.
            requestEndTime = requestStartTime + (requestEndElapsed - requestStartElapsed);

            int result = resp.code();
            // Only a 401 is replaced with a built response; any other non-200 status is returned
            // unchanged with the server's body still unread.
            if (result != HttpURLConnection.HTTP_OK) {
                CnCLogger.Log.w("","FAILURE: "+result);

                // The server's response is closed before being replaced so its connection is
                // released; the replacement carries response_code -3 and the real status code in
                // its JSON body.
                if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // manually construct the response; the server's own response is closed first.
                    resp.close();

                    okhttp3.Response.Builder respBldr = new okhttp3.Response.Builder()
                            .protocol(Protocol.HTTP_1_1)
                            .request( request )
                            .code( HttpURLConnection.HTTP_UNAUTHORIZED )
                            .message( "Unauthorized" );

                    ResponseBody responseBody = ResponseBody.create(MediaType.parse("application/json"), "{\"response_header\":{\"response_code\":-3,\"status_code\":"+result+",\"response_string\":\"failure for "+this.getRequestName()+" [ unauthorised. Correct Keys for signing?]\"}}");

                    resp = (!(respBldr instanceof okhttp3.Response.Builder) ? respBldr.body(responseBody) : OkHttp3Instrumentation.body((okhttp3.Response.Builder)respBldr, responseBody)).build();
                }

            } else {
                // Only an HTTP 200 marks the request as succeeded.
                succeeded = true;
            }
        } catch (Exception e) {
            // Any exception, including a MalformedURLException from getHost or an I/O failure,
            // becomes a built 500 response whose JSON holds response_code -10000 and the exception
            // class, message and stack frames joined by CRLF. request is still null if the failure
            // happened before it was built.
            String str = null;

            StringBuilder bldr = new StringBuilder();
            bldr.append(e.getClass().getName());
            bldr.append("\r\n");
            bldr.append(e.getMessage());
            bldr.append("\r\n");

            StackTraceElement[] els = e.getStackTrace();
            for (StackTraceElement el : els)
            {
                bldr.append(el.getClassName()+"."+el.getMethodName()+"("+el.getFileName()+":"+el.getLineNumber()+")");
                bldr.append("\r\n");
            }
            str = bldr.toString();

            okhttp3.Response.Builder respBldr = new okhttp3.Response.Builder()
                    .protocol(Protocol.HTTP_1_1)
                    .request( request )
                    .code( 500 )
                    .message( "Internal SDK Error" );

            String details = "{\"response_header\":{\"response_code\":-10000,\"status_code\":500,\"response_string\":\"internal failure for "+this.getRequestName()+" details ["+str+"]\"}}";
            ResponseBody responseBody = ResponseBody.create(MediaType.parse("application/json"), details);

            resp = (!(respBldr instanceof okhttp3.Response.Builder) ? respBldr.body(responseBody) : OkHttp3Instrumentation.body((okhttp3.Response.Builder)respBldr, responseBody)).build();
        }

        return resp;
    }

    /**
     * Returns the host with ":port" appended only when the URL names a port, since URL.getPort
     * returns -1 otherwise; a URL with port 8443 gives "host:8443" and one without a port gives
     * "host".
     */
    private String getHost(String url) throws MalformedURLException {
        URL u = new URL(url);
        String host = u.getHost();
        int port = u.getPort();
        if (port > -1) {
            host += ":" + port;
        }
        CnCLogger.Log.i(">>>>>>> ================================== getHost: " + host);
        return host;
    }

    /**
     * Joins "POST", the host, the full URL, the JSON payload and the Base64 of the private key
     * with newlines, e.g. "POST\nhost\nurl\n{...}\n" followed by the encoded key; any change in
     * one of these parts changes the HMAC.
     */
    private String buildSignatureBase(String path, String payload, String host) {
        StringBuilder bldr = new StringBuilder();
        bldr.append("POST");

        bldr.append("\n");
        bldr.append(host);

        bldr.append("\n");
        bldr.append(path);

        bldr.append("\n");
        bldr.append(payload);

        bldr.append("\n");

        String key = settings.getPrivateKey();
        if (key != null)
            bldr.append(Base64.encodeToString(new String(key).getBytes(), Base64.NO_WRAP));

        return bldr.toString();
    }

    //abstract handle response. return success
    protected abstract boolean handleResponse(final Context context, JSONObject response);

    /**
     * The returned object always has the same shape as a server reply: a null response gives
     * response_code -10000, a 401 gives response_code 1, and any other non-200 gives -10000 with
     * the status code. processResponse is called on every path that reaches the end, with null
     * when nothing could be parsed.
     */
    public JSONObject executeToJson(final Context context, final Bundle extras) {
        JSONObject jsonObject = null;
        Response resp = this.execute(context, extras);

        int result = -1;
        if (resp != null)
        {
            result = resp.code();
            CnCLogger.Log.i(resp.headers().toString());
        } else {
            try {
                jsonObject = new JSONObject("{\"response_header\":{\"response_code\":-10000,\"response_string\":\"null response for "+this.getRequestName()+"\"}}");
                if (cancelled)
                    CnCLogger.Log.d("request for "+this.getRequestName()+" cancelled.");
                else
                    CnCLogger.Log.w("FAILURE: null response");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (resp != null) {
            // A 401 from execute carries the built -3 body; it is read here and then replaced.
            if (result == HttpURLConnection.HTTP_OK || result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                try
                {
                    /*
                     * read the json content of the response
                     */
                    String json = resp.body().string();
                    // On a 401 the clock is forced to reload, so the next signed request uses a
                    // refreshed time.
                    if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        json = "{\"response_header\":{\"response_code\":1,\"response_string\":\"unauthorized\"}}";
                        VirtuosoClock clock = clockRef.get();
                        if (clock != null)
                            clock.forceReload();
                    }

                    // A parse failure leaves jsonObject null, and that null is what
                    // processResponse and the caller receive.
                    jsonObject = new JSONObject(json);
                    // Only a device_information object in the reply updates the stored download
                    // and nickname settings.
                    if (jsonObject.has("device_information"))
                        updateDeviceInfo(context, jsonObject.getJSONObject("device_information"));

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // For other statuses the server body is only logged; the returned object is built
                // here, so a 500 built by execute yields status_code 500 and response_code -10000.
                try {
                    jsonObject = new JSONObject("{\"response_header\":{\"response_code\":-10000,\"status_code\":"+result+",\"response_string\":\"unknown api failure for "+this.getRequestName()+"\"}}");
                    String json = resp.body().string();
                    CnCLogger.Log.e("FAILURE: "+json);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                CnCLogger.Log.w("","FAILURE: "+result);
            }
        }

        processResponse(context, jsonObject);
        return jsonObject;
    }

    protected void processResponse(Context context, JSONObject jsonObject) {
        // A subclass that returns true from handleResponse takes over entirely; otherwise a
        // non-success reply is logged and a failure action is broadcast, while a success reply is
        // only logged.
        if (!handleResponse(context, jsonObject )) {
            if (!isSuccess(jsonObject)) {
                try {
                    if (jsonObject != null) {
                        /*
                         * determine if we have a valid response, or if the code was an empty response failure
                         */
                        if (getResponseCode(jsonObject) != -10000)
                            CnCLogger.Log.w("backplane comms failure ["+getRequestName()+"] "+(!(jsonObject instanceof JSONObject)? jsonObject.toString(1) : JSONObjectInstrumentation.toString((JSONObject)jsonObject, 1)));
                        else
                            CnCLogger.Log.w("onComplete: response null: "+getRequestName());
                    } else {
                        CnCLogger.Log.w("backplane comms failure ["+getRequestName()+"] obj is null");
                    }
                } catch (JSONException e) {
                    CnCLogger.Log.e("json issue in request response", e);
                }

                logResponse(jsonObject, false);
                // broadcast this change
                broadcastAction(context, "virtuoso.intent.action.BACKPLANE_REQUEST_FAILURE", null, VirtuosoService.ServiceMessageReceiver.class);
            } else {
                logResponse(jsonObject, false);
            }
        }
    }

    /**
     * Broadcast the given action string to all the provided receivers
     * @param context the context
     * @param action the action string
     * @param extras any extras to add to the broadcast
     * @param servicesClasses the receivers to broadcast the message to
     */
    protected void broadcastAction(Context context, String action,
                                   Bundle extras, Class<? extends BroadcastReceiver>... servicesClasses) {

        // The package prefix is added only when missing, so an action that already has it is not
        // prefixed twice; for package "com.app", "virtuoso.intent.action.X" becomes
        // "com.app.virtuoso.intent.action.X".
        if (!TextUtils.isEmpty(action) && !action.startsWith(actionPrefix))
            action = actionPrefix + action;

        // Sends one explicit broadcast per receiver class; a null extras is replaced once on the
        // first pass, and the same bundle, with the package name written into it each time, is
        // reused for every intent.
        for (int i = 0; i < servicesClasses.length; i++) {
            Intent intent = new Intent(action);
            intent.setComponent(new ComponentName(context, servicesClasses[i]));
            if (extras == null)
                extras = new Bundle();

            extras.putString("com.briridor.virtuososdk.client.pckg", packageName);
            intent.putExtras(extras);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns the success code of a json result.
     * @param result The JSON data response from the server.
     * @return true if the response code was 0 or absent.
     */
    public static boolean isSuccess(JSONObject result)
    {
        // A null result or a missing response_header throws inside the try and gives false; a
        // header without response_code counts as success, e.g. {"response_header":{}} gives true
        // and a response_code of 1 gives false.
        boolean success = false;
        try {
            JSONObject json = result.getJSONObject("response_header");
            if (!json.has("response_code") || json.getInt("response_code") == 0)
                success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns the response string from the given JSON result.
     * @param result The JSON data response from the server.
     * @return The response string associated with the response code.
     */
    public static String getResponseString(JSONObject result)
    {
        // Returns an empty string when the result is null or lacks response_header or
        // response_string.
        String responseString = "";
        try {
            responseString = result.getJSONObject("response_header").getString("response_string");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }

    /**
     * Returns the timestamp from the response header in milliseconds.
     *
     * @param result The JSON data response from the server.
     */
    protected long getTimestampMillis(JSONObject result) {
        // Converts the header timestamp from seconds to milliseconds, e.g. 90 becomes 90,000; 0
        // stays 0 when no timestamp is present.
        return (1000L*getResponseTimestamp(result));
    }

    /**
     * Gets the timestamp from the response header. Defaults to 0.
     * @param result The JSON data response from the server.
     * @return the timestamp in seconds, or 0 if absent
     */
    protected long getResponseTimestamp(JSONObject result) {
        // Holds the timestamp in seconds as read; optLong gives 0 when the key is missing or not
        // numeric.
        long millis = 0;
        if (result != null) {
            JSONObject json = result.optJSONObject("response_header");
            if (json != null) {
                millis = json.optLong("timestamp", 0);
            }
        }
        return millis;
    }

    /**
     * Returns the response code from the given JSON result.
     * NOTE: in the default fail safe scenario this function returns -10000.
     *
     * @param result The JSON data response from the server. May be null.
     * @return The response code for the request.
     */
    protected int getResponseCode(JSONObject result) {
        // -10000 is returned for a null result, a missing header or a non-integer code, the same
        // value as the built failure objects, so callers cannot tell these cases apart by the code
        // alone.
        if (result != null) {
            JSONObject json = result.optJSONObject("response_header");
            if (json != null) {
                try {
                    return json.getInt("response_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return -10000;
    }


    /**
     * Settings are changed only when device_information carries a device_id equal, ignoring case,
     * to the stored one. download_enabled then defaults to false and the nickname to an empty
     * string when absent, and an empty nickname makes getHeader fall back to the device id on the
     * next request.
     */
    protected  void updateDeviceInfo(final Context context, JSONObject deviceInformation) {
        if (deviceInformation == null) {
            CnCLogger.Log.w("device info null");
            return;
        }

        if (deviceInformation.has("device_id") && (!deviceInformation.has("device_id") || settings.getDeviceId().equalsIgnoreCase(deviceInformation.optString("device_id"))))
            settings.setDownloadEnabled(deviceInformation.optBoolean(Keys.DOWNLOAD_ENABLED, false))
                    .setDeviceNickname(deviceInformation.optString(BackplaneHeader.NICK_NAME))
                    .save();
    }

    /**
     * With success true it logs at debug level, skipping the body dump when cancelled; with false
     * it logs a warning with the response code and string. processResponse passes false on both of
     * its calls.
     */
    protected  void logResponse(JSONObject response, boolean success) {
        if (success) {
            if (cancelled)
                CnCLogger.Log.d("Request handled cancellation for ["+getRequestName() + "] ");
            else
                CnCLogger.Log.d("Request handled error for ["+getRequestName() + "] code:"+getResponseCode(response) + " "+getResponseString(response));

            try {
                if (!cancelled)
                    CnCLogger.Log.d("backplane Response: "+(!(response instanceof JSONObject)? response.toString(1) : JSONObjectInstrumentation.toString((JSONObject)response, 1)));
            } catch (JSONException e) {
                CnCLogger.Log.e("json issue in request response", e);
            }
        } else {
            CnCLogger.Log.w("Request FAILED for ["+getRequestName() + "] code:"+getResponseCode(response) + " "+getResponseString(response));
        }

    }
}
