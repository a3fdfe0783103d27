/*
 * Saves a domain data JSON string in two places: its Groups array goes to the default preferences
 * under domainGroupsArray, and the whole string goes to the internal preference file under
 * OT_WHOLE_DOMAIN_DATA. ConsentStore.buildCcpaPayload reads both of these values. The parser also
 * receives the Groups array for its own processing.
 */
package app.consent;

import app.sdk.core.util.ConsentUtils;
import app.sdk.core.util.DomainDataParser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.lansano.otpublisherssdk.Logger.OTLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainDataStore implements ConsentSource {

    public final SharedPreferences preferences;
    public Context context;

    public DomainDataStore(Context context) {
        this.context = context;
        // Access SharedPreferences based on the default SharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void storeData(String domainData) {
        // Check if the domain data string is empty; if so, no operation is performed
        if (ConsentUtils.isEmpty(domainData)) return;
        DomainDataParser domainDataParser = new DomainDataParser(context, domainData);
        // groups stays null when the parsed domain data is empty or has no valid Groups array;
        // Android treats putString with null as removing domainGroupsArray.
        String groups = null;

        if (!ConsentUtils.isEmpty(domainDataParser.domainData)) {
            try {
                JSONArray groupsArray = new JSONObject(domainDataParser.domainData).getJSONArray("Groups");
                groups = groupsArray.toString();
                domainDataParser.parseGroups(groupsArray);
            } catch (JSONException e) {
                OTLogger.c("DomainDataParser", "domainData = " + domainDataParser.domainData + " JSONException = " + e.getMessage());
            }
        }

        // Update SharedPreferences for domainGroupsArray and OT_WHOLE_DOMAIN_DATA keys
        Editor editor = preferences.edit();
        editor.putString("domainGroupsArray", groups);
        editor.apply();

        SharedPreferences sp = context.getSharedPreferences(
                "com.lansano.otpublisherssdk.Internal.preference", 0);
        // The whole string is stored even when reading Groups failed, so this key can be updated
        // while domainGroupsArray is cleared.
        sp.edit().putString("OT_WHOLE_DOMAIN_DATA", domainData).apply();
    }

    @Override
    public String getVendorConsentScript() {
        return "OneTrust.GetDomainData()";
    }

    @Override
    public String getLogTag() {
        return "DomainDataSPV";
    }

    @Override
    public String getEmptyScript() {
        // The javascript: URL hands the stringified domain data to evaluateDomainData on the
        // page's evalObj bridge.
        return "javascript:evalObj.evaluateDomainData(JSON.stringify(OneTrust.GetDomainData()));";
    }

}
