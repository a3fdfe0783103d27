// Stand-in for the consent SDK (renamed packages, not served): reads the consent cookie data, a
// JSON object whose "groups" holds the URL-encoded consent groups.
package app.sdk.core.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OptanonCookieParser {
    private final String cookieData;

    public OptanonCookieParser(String cookieData) {
        this.cookieData = cookieData;
    }

    public OptanonCookieData parse() throws JSONException, UnsupportedEncodingException {
        OptanonCookieData data = new OptanonCookieData();
        data.consentGroups = URLDecoder.decode(new JSONObject(cookieData).getString("groups"), "UTF-8");
        return data;
    }
}
