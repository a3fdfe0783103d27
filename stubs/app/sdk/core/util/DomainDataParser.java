// Stand-in for the consent SDK (renamed packages, not served): reads the consent domain data and
// keeps, for each group that names a "Parent", its parent group (read by
// app.onetrust.utils.ConsentUtils.getCcpaParentId).
package app.sdk.core.util;

import android.content.Context;

import com.lansano.otpublisherssdk.Logger.OTLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainDataParser {
    public final String domainData;
    private final Context context;

    public DomainDataParser(Context context, String domainData) {
        this.context = context;
        this.domainData = domainData;
    }

    public void parseGroups(JSONArray groups) {
        JSONObject parents = new JSONObject();
        try {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                String parent = group.optString("Parent");
                if (!parent.isEmpty()) {
                    parents.put(group.optString("CustomGroupId"), parent);
                }
            }
        } catch (JSONException e) {
            OTLogger.c("DomainDataParser", "bad group " + e.getMessage());
        }
        context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE)
                .edit().putString("DOMAIN_PARENT_ID_MAP", parents.toString()).apply();
    }
}
