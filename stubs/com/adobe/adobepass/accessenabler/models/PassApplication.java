// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the client registered for the
// software statement, read from the registration response.
package com.adobe.adobepass.accessenabler.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PassApplication {
    private final String clientId;
    private final String clientSecret;

    private PassApplication(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /** Null when the response is not a JSON object. */
    public static PassApplication getResponseContent(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return new PassApplication(json.optString("client_id"), json.optString("client_secret"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getClient_id() {
        return clientId;
    }

    public String getClient_secret() {
        return clientSecret;
    }
}
