/*
 * Registers a client application with a remote server using a software statement, then obtains
 * OAuth client-credentials access tokens for it. Both the client and the token are cached through
 * the context's storage manager. The constructor rejects a software statement that Utils.decodeJWT
 * cannot decode. getClientApplication must run first: it records the device info that
 * getAccessCode requires, and it loads or registers the client whose id and secret the token
 * request sends. Both network calls run as FutureTasks on the context's executor while the caller
 * blocks on get(), and both go through postRequest, which turns the HTTP status into an ("ok" or
 * "error", body) pair.
 */
package com.adobe.adobepass.accessenabler.registration;

import android.util.Pair;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerContext;
import com.adobe.adobepass.accessenabler.models.AccessCode;
import com.adobe.adobepass.accessenabler.models.OauthError;
import com.adobe.adobepass.accessenabler.models.PassApplication;
import com.adobe.adobepass.accessenabler.network.HttpConnector;
import com.adobe.adobepass.accessenabler.utils.Log;
import com.adobe.adobepass.accessenabler.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRegistration {

    private final AccessEnablerContext context;

    private String softwareStatement;
    private String redirectUri = null;
    /**
     * Default host, replaced only when the constructor receives a non-null host; request URLs are
     * built by appending a path to this value.
     */
    private String host = "sp.auth.adobe.com";

    private PassApplication clientApplication = null;
    private AccessCode accessCode = null;
    private String deviceInfo = null;
    /**
     * Attempt budget shared by the loop in postRequest and the loop in getAccessCode.
     */
    private int maxRetries = 3;

    public AppRegistration(final AccessEnablerContext context,
                           String host,
                           String softwareStatement,
                           String redirectUri) {
        this.context = context;
        this.softwareStatement = softwareStatement;
        this.redirectUri = redirectUri;

        if (host != null) {
            this.host = host;
        }
        
        // Construction fails with IllegalArgumentException whenever decodeJWT returns null for the
        // statement, so no instance exists without a decodable statement.
        if (Utils.decodeJWT(softwareStatement) == null) {
            throw new IllegalArgumentException("Invalid Software Statement");
        }
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    /**
     * Posts to the given url, retrying up to maxRetries times.
     * Returns ("ok", body) on 201, ("error", body) on 400, null when there is no response.
     */
    Pair<String, String> postRequest(String url, List<NameValuePair> params, List<NameValuePair> headers, Object body) {
        // Only a 201, a 400 or no response at all ends the loop early. Any other status, or an
        // IOException while reading the body, uses up one attempt. With maxRetries at 3, a server
        // that answers 500 three times gets three posts, and the method then returns the fallback
        // error pair.
        for (int i = maxRetries; i > 0; i--) {
            HttpConnector connector = new HttpConnector();
            HttpResponse res = connector.post(url, params, headers, body, true);
            // A null response returns null at once without retrying; callers treat a null pair as
            // "no result".
            if (res == null) {
                Log.d("AE:Registration", "No response from server.");
                return null;
            } else if (res.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                try {
                    return new Pair<>("ok",EntityUtils.toString(res.getEntity()));
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
            } else if (res.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                try {
                    Pair<String, String> err = new Pair<>("error", EntityUtils.toString(res.getEntity()));
                    // The body read above is reused for logging, since the entity may not be
                    // readable a second time.
                    Log.d("AE:Registration", "400 : " + err.second);
                    return err;
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }
        Log.d("AE:Registration", "Failed to retrieve clientId");
        // The fallback body has the same JSON shape as a server error, so callers parse it with
        // OauthError.getResponseContent just like a real 400 body.
        return new Pair<>("error", "{\"error\":\"network error\"}");
    }

    private void setDeviceInfo(final String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Returns the stored client application, registering a new one when none is stored.
     */
    public PassApplication getClientApplication(final String deviceInfo) {

        setDeviceInfo(deviceInfo);
        // Storage is keyed by the software statement, so a cached client is reused only for the
        // same statement.
        clientApplication = context.storageManager.getClientInfo(softwareStatement);

        if (clientApplication == null) {
            FutureTask<PassApplication> futureRegisterClient = new FutureTask<>(new Callable<PassApplication>() {
                @Override
                public PassApplication call() throws Exception {
                    // The registration body carries the software statement and, when one was
                    // given, the redirect URI behind a custom scheme prefix.
                    String url = host + "/o/client/register";
                    JSONObject jsonObject = new JSONObject();
                    PassApplication client = null;
                    try {
                        jsonObject.put("software_statement",softwareStatement);
                        if (redirectUri != null) {
                            jsonObject.put("redirect_uri", "adobepass://" + redirectUri);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    List<NameValuePair> headers = new ArrayList<>();
                    // This deviceInfo is the method parameter captured by the anonymous Callable,
                    // not the field.
                    headers.add(new BasicNameValuePair("X-Device-Info", deviceInfo));
                    headers.add(new BasicNameValuePair("User-Agent", AccessEnabler.USER_AGENT));
                    headers.add(new BasicNameValuePair("Content-Type", "application/json"));

                    // A 400 body is logged and client stays null; a null pair (no response) also
                    // leaves it null, so the task returns null in both cases.
                    Pair<String, String> reponse  = postRequest(url, null, headers, jsonObject);
                    if (reponse != null) {
                        if (reponse.first.matches("error")) {
                            Log.d("AE:Registration", "error: " + OauthError.getResponseContent(reponse.second).getError());
                        } else {
                            client = PassApplication.getResponseContent(reponse.second);
                        }
                    }

                    return client;
                }
            });

            // The task runs on the executor, but the calling thread blocks on get() below, so this
            // method returns only after registration has finished or failed.
            context.executorService.execute(futureRegisterClient);

            try {
                clientApplication = futureRegisterClient.get();
                if (clientApplication != null) {
                    // Only a successful registration is cached; on failure the field stays null,
                    // so the next call tries registration again.
                    context.storageManager.setClientInfo(softwareStatement, clientApplication);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        return clientApplication;
    }

    public void invalidateAccessCode() {
        // Both the in-memory token and the stored token are cleared, so the next getAccessCode
        // requests a fresh one from the server.
        accessCode = null;
        context.storageManager.deleteAccessToken();
    }

    /**
     * Returns a valid access token, requesting a new one with the client credentials when needed.
     */
    public String getAccessCode() {
        int i = maxRetries;
        // The stored value is the raw token response string that the success branch below saves,
        // parsed again here.
        accessCode = AccessCode.getResponseContent(context.storageManager.getAccessToken());

        // Each pass either returns a still-valid token or requests a new one. A token fetched on
        // the first pass is returned by the validity check at the start of the second pass.
        while (i > 0) {
            // deviceInfo is set only by getClientApplication, so calling this method before it
            // returns null.
            if (deviceInfo == null) {
                Log.d("AE:Registration", "Cannot get AccessCode, invalid deviceInfo");
                return null;
            }

            if (clientApplication == null) {
                // The return value is not used; the check below reads this instance's
                // clientApplication field.
                context.appRegistration.getClientApplication(deviceInfo);
            }
            if (clientApplication == null) {
                Log.d("AE:Registration", "Cannot get AccessCode, Registration flow failed");
                return null;
            }

            if ((accessCode == null) || !accessCode.isValid()) {
                FutureTask<AccessCode> futureGetAccessCode = new FutureTask<>(new Callable<AccessCode>() {
                    @Override
                    public AccessCode call() throws Exception {
                        String url = host + "/o/client/token";
                        AccessCode code = null;
                        List<NameValuePair> params = new ArrayList<>();
                        // The client credentials are sent as request parameters with no custom
                        // headers, unlike registration.
                        params.add(new BasicNameValuePair("client_id", clientApplication.getClient_id()));
                        params.add(new BasicNameValuePair("client_secret", clientApplication.getClient_secret()));
                        params.add(new BasicNameValuePair("grant_type", "client_credentials"));

                        Pair<String, String> respponse = postRequest(url, null, null, params);
                        if (respponse != null)  {
                            if (respponse.first.matches("error")) {
                                OauthError err = OauthError.getResponseContent(respponse.second);
                                Log.d("AE:Registration", "error: " + err.getError());

                                // These two errors mean the stored registration was rejected. It
                                // is deleted from storage and cleared in memory, so the next pass
                                // of the outer loop registers again through getClientApplication.
                                switch (err.getError()) {

                                    case "invalid_client":
                                    case "unauthorized_client":
                                        if (clientApplication != null) {
                                            context.storageManager.clearClientInfo(softwareStatement);
                                        }
                                        clientApplication = null;
                                        break;

                                    default:
                                        break;
                                }

                            } else {
                                code = AccessCode.getResponseContent(respponse.second);
                                // The raw response string is saved, which is the same form that
                                // getAccessCode parses from storage when it starts.
                                context.storageManager.saveAccessToken(respponse.second);
                                return code;
                            }
                        }
                        Log.d("AE:Registration", "Invalid AccessCode response from server");
                        return null;
                    }
                });

                context.executorService.execute(futureGetAccessCode);
                try {
                    // A null result, from an error or from no response, leaves accessCode null, so
                    // the next pass sends another request.
                    accessCode = futureGetAccessCode.get();
                    if (accessCode != null) {
                        Log.d("AE:Registration", "Access token retrieved");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();

                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("AE:Registration", "Access token still valid");
                return accessCode.getAccess_token();
            }

            i--;
        }


        Log.d("AE:Registration", "Invalid AccessCode response from server");
        return null;
    }
}
