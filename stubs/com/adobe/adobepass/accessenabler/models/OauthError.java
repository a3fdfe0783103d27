// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the error named by an OAuth error
// response ("" when it names none or cannot be read).
package com.adobe.adobepass.accessenabler.models;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthError {
    private final String error;

    private OauthError(String error) {
        this.error = error;
    }

    public static OauthError getResponseContent(String response) {
        try {
            return new OauthError(new JSONObject(response).optString("error"));
        } catch (JSONException | NullPointerException e) {
            return new OauthError("");
        }
    }

    public String getError() {
        return error;
    }
}
