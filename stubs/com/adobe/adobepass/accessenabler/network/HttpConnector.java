// Stand-in for the Adobe Pass AccessEnabler SDK (not served): the SDK's connection to its sign-in
// server, which is not reached from here: every request gets no response.
package com.adobe.adobepass.accessenabler.network;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

import java.util.List;

public class HttpConnector {
    /**
     * Always null and nothing is sent, unlike the SDK's connector, which posts the request.
     */
    public HttpResponse post(String url, List<NameValuePair> params, List<NameValuePair> headers, Object body,
                             boolean secure) {
        return null;
    }
}
