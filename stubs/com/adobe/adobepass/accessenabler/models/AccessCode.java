// Stand-in for the Adobe Pass AccessEnabler SDK (not served): a client-credentials access token
// read from the token response (access_token, expires_in seconds, created_at milliseconds).
package com.adobe.adobepass.accessenabler.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessCode {
    private final String accessToken;
    private final long expiresAtMillis;

    private AccessCode(String accessToken, long expiresAtMillis) {
        this.accessToken = accessToken;
        this.expiresAtMillis = expiresAtMillis;
    }

    /** Null when there is no response or it is not a JSON object. */
    public static AccessCode getResponseContent(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            long createdAt = json.optLong("created_at", 0);
            long expiresAt = createdAt == 0 ? 0 : createdAt + json.optLong("expires_in", 0) * 1000;
            return new AccessCode(json.optString("access_token"), expiresAt);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAccess_token() {
        return accessToken;
    }

    public boolean isValid() {
        return !accessToken.isEmpty() && System.currentTimeMillis() < expiresAtMillis;
    }
}
