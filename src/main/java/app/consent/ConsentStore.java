/*
 * Keeps consent-log state in a private internal preferences file and builds and sends consent-log
 * requests through ConsentLogSender. storeData saves a full payload and extracts its request
 * information. logConsent and updateConsent compare a new payload's purposes with the stored one,
 * keep the new one and send it. buildCcpaPayload turns the group array and domain data written by
 * DomainDataStore into a purposes list, a group-to-purpose map and a logging flag.
 * updateCcpaConsentData later reads those back, fills each purpose's transaction type from the
 * current group status and sends the result.
 */
package app.consent;

import app.sdk.core.util.ConsentUtils;
import app.sdk.core.ConsentStatusChecker;
import app.sdk.core.network.ConsentLogSender;
import app.sdk.core.util.prefs.ConsentPreferencesWrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.lansano.otpublisherssdk.Logger.OTLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentStore implements ConsentSource {

    public final SharedPreferences preferences;
    public boolean active = false;
    public Context context;

    public ConsentStore(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE; other methods reopen this same file by name, so writes
        // through either handle reach the same stored values.
        this.preferences = context.getSharedPreferences(
                "com.lansano.otpublisherssdk.Internal.preference", 0);
    }

    @Override
    public void storeData(String payload) {
        OTLogger.a("ConsentLog", "consent payload, setPreferences =  " + payload);
        // An empty payload returns before any edit, so a previously stored payload and request
        // info stay as they were.
        if (ConsentUtils.isEmpty(payload)) {
            return;
        }
        Editor edit = this.preferences.edit();
        edit.putString("OTConsent_log_payload", payload);
        // Request info comes from consentPayload.requestInformation; when it is missing or the
        // payload is not a JSON object, an empty string is stored, which later sends
        // updateCcpaConsentData down its first-time branch.
        edit.putString("REQUEST_INFO_TO_PUSH", ConsentUtils.isEmpty(payload) ? "" : getString(payload));
        edit.apply();
    }

    /**
     * Returns the nested requestInformation string, or an empty string after logging any
     * JSONException from parsing or a missing key.
     */
    private String getString(String payload) {
        String requestInformation;
        try {
            requestInformation = new JSONObject(payload).getJSONObject("consentPayload").getString("requestInformation");
        } catch (JSONException e) {
            OTLogger.c("ConsentLog", "error in setting request info" + e.getMessage());
            requestInformation = "";
        }
        return requestInformation;
    }

    /**
     * Compares the top-level purposes of the given string with consentPayload.purposes of the
     * stored log payload; returns true when nothing is stored, when either side has no purposes,
     * or on any error, and false only on a length difference or a stored Id not found.
     */
    public boolean purposesMatch(String oldConsentLogString) {
        if (ConsentUtils.isEmpty(getConsentLogPayload())) {
            return true;
        }
        try {
            JSONObject jSONObject = new JSONObject(oldConsentLogString);
            JSONObject jSONObject2 = new JSONObject(getConsentLogPayload().toString());
            if (!jSONObject.has("purposes") || !jSONObject2.getJSONObject("consentPayload").has("purposes")) {
                return true;
            }
            if (jSONObject.getJSONArray("purposes").length() != jSONObject2.getJSONObject("consentPayload").getJSONArray("purposes").length()) {
                return false;
            }
            for (int i = 0; i < jSONObject.getJSONArray("purposes").length(); i++) {
                // Indexing the stored array with i is in range because the length check above made
                // both arrays equally long; the Id is searched as text within the old array's
                // JSON, so any occurrence of that text counts as a match.
                if (!jSONObject.getJSONArray("purposes").toString().contains(jSONObject2.getJSONObject("consentPayload").getJSONArray("purposes").getJSONObject(i).getString("Id"))) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            OTLogger.c("ConsentLog", "error while checking purposes " + e.getMessage());
            return true;
        }
    }


    /**
     * The stored profile is the base object for buildConsentPayload, and updateConsent only
     * records LATEST_CONSENT_GIVEN while a profile exists.
     */
    public void storeConsentProfile(String message) {
        Editor edit = this.preferences.edit();
        edit.putString("CONSENT_PROFILE_TO_PUSH", message);
        edit.apply();
    }

    public void buildCcpaPayload() {
        Context context = this.context;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Nothing is built once a consent-log payload is stored, so a payload from user
        // interaction takes precedence over one derived from domain data.
        if (ConsentUtils.isEmpty(getConsentLogPayload())) {
            try {
                JSONObject jSONObject2 = new JSONObject();
                JSONArray jSONArray = new JSONArray();
                JSONArray jSONArray2 = new JSONArray();
                Boolean bool = null;

                // The group array is the one DomainDataStore.storeData writes to the default
                // preferences; without it the method only logs that purposes could not be mapped.
                if (!ConsentUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(this.context).getString("domainGroupsArray", ""))) {
                    JSONArray jSONArray3 = new JSONArray(defaultSharedPreferences.getString("domainGroupsArray", ""));
                    // A missing IsConsentLoggingEnabled key, or domain data that is not valid
                    // JSON, throws here and the catch below leaves all three stored values
                    // unchanged.
                    bool = new JSONObject(context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", 0).getString("OT_WHOLE_DOMAIN_DATA", "")).getBoolean("IsConsentLoggingEnabled");
                    OTLogger.e("ConsentLog", "consent logging enabled: " + bool);
                    for (int i = 0; i < jSONArray3.length(); i++) {
                        JSONObject jSONObject3 = new JSONObject();
                        String str = "CONFIRMED";
                        // Status "active" in any case maps to CONFIRMED; every other status maps
                        // to OPT_OUT.
                        if (!jSONArray3.getJSONObject(i).getString("Status").equalsIgnoreCase("active")) {
                            str = "OPT_OUT";
                        }
                        // A group counts only with a non-empty PurposeId, IsIabPurpose false, a
                        // Status not containing "always" and at least one first-party cookie; e.g.
                        // {Status:"inactive", PurposeId:"x", CustomGroupId:"C1",
                        // IsIabPurpose:false, FirstPartyCookies:[c]} yields purpose {Id:"x",
                        // TransactionType:"OPT_OUT"} and map entry {PID:"x", CID:"C1"}.
                        if (!jSONArray3.getJSONObject(i).optString("PurposeId").isEmpty() && !jSONArray3.getJSONObject(i).getBoolean("IsIabPurpose") && !jSONArray3.getJSONObject(i).getString("Status").contains("always") && jSONArray3.getJSONObject(i).getJSONArray("FirstPartyCookies").length() > 0) {
                            JSONObject jSONObject4 = new JSONObject();
                            jSONObject4.put("PID", jSONArray3.getJSONObject(i).optString("PurposeId"));
                            jSONObject4.put("CID", jSONArray3.getJSONObject(i).optString("CustomGroupId"));
                            jSONArray2.put(jSONObject4);
                            jSONObject3.put("Id", jSONArray3.getJSONObject(i).optString("PurposeId"));
                            jSONObject3.put("TransactionType", str);
                            jSONArray.put(jSONObject3);
                        }
                    }
                    jSONObject2.put("purposes", jSONArray);
                    this.context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", 0).edit().putString("OT_INTERNAL_CONSENT_PURPOSES_ARRAY", jSONArray2.toString()).apply();
                    // The key text, trailing space included, must stay identical to the key
                    // updateCcpaConsentData reads the payload back with.
                    this.context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", 0).edit().putString("OT_CCPA_CONSENT_PAYLOAD ", jSONObject2.toString()).apply();
                    // bool is set before the loop, so it is non-null whenever execution reaches
                    // here.
                    this.context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", 0).edit().putBoolean("OT_CONSENT_LOGGING_ENABLED", bool.booleanValue()).apply();
                    return;
                }
                OTLogger.e("ConsentLog", "could not map purposes while constructing ccpa consent payload");
            } catch (JSONException unused) {
                OTLogger.c("ConsentLog", "error while constructing ccpa consent payload");
            }
        }
    }


    /**
     * Returns an empty string when nothing has been stored; callers test for that with
     * ConsentUtils.isEmpty.
     */
    public String getConsentLogPayload() {
        return this.preferences.getString("OTConsent_log_payload", "");
    }

    public String getConsentProfile() {
        return this.preferences.getString("CONSENT_PROFILE_TO_PUSH", "");
    }


    public String getDataSubjectIdentifier() {
        return preferences.getString("DATA_SUBJECT_IDENTIFIER", "");
    }

    public String getRequestInfo() {
        return preferences.getString("REQUEST_INFO_TO_PUSH", "");
    }

    /**
     * The stored profile becomes consentPayload with the stored request info and, when set, the
     * latest given purposes replacing its own, all nested in a copy of the stored log payload; an
     * empty or non-JSON profile or log payload throws JSONException.
     */
    public JSONObject buildConsentPayload() throws JSONException {
        JSONObject jSONObject = new JSONObject(getConsentProfile());
        jSONObject.put("requestInformation", getRequestInfo());
        if (!ConsentUtils.isEmpty(preferences.getString("LATEST_CONSENT_GIVEN", ""))) {
            jSONObject.remove("purposes");
            jSONObject.put("purposes", new JSONArray(preferences.getString("LATEST_CONSENT_GIVEN", "")));
        }
        JSONObject jSONObject2 = new JSONObject(getConsentLogPayload());
        jSONObject2.put("consentPayload", jSONObject);
        return jSONObject2;
    }

    public boolean isActive() {
        return active;
    }


    /**
     * The type is stored alongside the identifier; here 1 marks a generated identifier and 2 one
     * set through logConsent with type 4.
     */
    public void setIdentifier(String identifier, int type) {
        OTLogger.e("ConsentLog", "setIdentifier = " + identifier + " , type = " + type);
        Editor edit = preferences.edit();
        edit.putString("DATA_SUBJECT_IDENTIFIER", identifier);
        edit.putInt("OT_DATA_SUBJECT_IDENTIFIER_TYPE", type);
        edit.apply();
    }


    /**
     * Type 4 only records a changed identifier and sends the existing stored payload. Any other
     * type stores the given payload as the new one and sends it.
     */
    public void logConsent(Context context, String identifier, String payload, int type) throws JSONException {
        // Empty inputs become empty objects, so the length checks below stand for "nothing given"
        // and "nothing stored".
        JSONObject storedPayload = new JSONObject();
        JSONObject newPayload = new JSONObject();
        if (!ConsentUtils.isEmpty(payload)) {
            newPayload = new JSONObject(payload);
        }
        if (!ConsentUtils.isEmpty(getConsentLogPayload())) {
            storedPayload = new JSONObject(getConsentLogPayload());
        }
        if (type == 4) {
            // Only a changed identifier is saved, and the stored payload is sent only if one
            // exists; the same identifier returns without sending.
            if (!getDataSubjectIdentifier().equals(identifier)) {
                setIdentifier(identifier, 2);
                if (storedPayload.length() > 0) {
                    OTLogger.e("ConsentLog", "ConsentLog: Consent logging on setIdentifier.");
                    new ConsentLogSender(context).send(storedPayload.toString(), "https://consent-log.example/request/v1/");
                    return;
                }
                return;
            }
            return;
        }
        // With a stored payload, updateConsent needs consentPayload.purposes in the new payload or
        // its JSONException reaches the caller; otherwise the send follows whether or not the
        // purposes changed.
        updateConsent(newPayload, storedPayload);
        OTLogger.e("ConsentLog", "ConsentLog: Consent logging on User interaction.");
        new ConsentLogSender(context).send(newPayload.toString(), "https://consent-log.example/request/v1/");
    }

    /**
     * Returns false only when a stored payload exists and both purposes arrays serialize to
     * identical text, so reordering the same purposes counts as a change.
     */
    public final boolean updateConsent(JSONObject newPayload, JSONObject storedPayload) throws JSONException {
        boolean changed = true;
        if (storedPayload.length() != 0) {
            if (newPayload.getJSONObject("consentPayload").getJSONArray("purposes").toString().equals(storedPayload.getJSONObject("consentPayload").getJSONArray("purposes").toString())) {
                changed = false;
            } else if (!ConsentUtils.isEmpty(getConsentProfile())) {
                String purposes = newPayload.getJSONObject("consentPayload").getJSONArray("purposes").toString();
                Editor edit = this.preferences.edit();
                edit.putString("LATEST_CONSENT_GIVEN", purposes);
                edit.apply();
            }
        }
        // An empty object serializes as "{}", which is not empty, so it is still passed to
        // storeData and stored.
        if (!ConsentUtils.isEmpty(newPayload.toString())) {
            storeData(newPayload.toString());
            OTLogger.e("ConsentLog", "is changed " + changed);
        }
        return changed;
    }

    public void updateCcpaConsentData(String[] strArr, String str) {
        ConsentPreferencesWrapper consentPreferencesWrapper = new ConsentPreferencesWrapper(this.context);
        // Nothing is built or sent unless buildCcpaPayload stored the logging flag as true.
        if (consentPreferencesWrapper.preferences.getBoolean("OT_CONSENT_LOGGING_ENABLED", false)) {
            try {
                // With no stored request info the payload is built from the stored CCPA payload
                // with every mapped group refreshed; otherwise the stored log payload is updated
                // only for the groups named by str and strArr.
                if (ConsentUtils.isEmpty(getRequestInfo())) {
                    JSONObject jSONObject = new JSONObject(consentPreferencesWrapper.preferences.getString("OT_CCPA_CONSENT_PAYLOAD ", ""));
                    applyPurposeTransactions(consentPreferencesWrapper, jSONObject);
                    if (ConsentUtils.isEmpty(getDataSubjectIdentifier())) {
                        // When no identifier exists yet, one is generated and saved as type 1 so
                        // later calls reuse it.
                        String generateIdentifier = new ConsentUtils().generateIdentifier();
                        jSONObject.put("identifier", generateIdentifier);
                        setIdentifier(generateIdentifier, 1);
                    } else {
                        jSONObject.put("identifier", getDataSubjectIdentifier());
                    }
                    String string = consentPreferencesWrapper.preferences.getString("OT_INTERNAL_CONSENT_INTEGRATION_DATA", "");
                    // Without stored integration data no request is sent, though a newly generated
                    // identifier stays saved.
                    if (!ConsentUtils.isEmpty(string)) {
                        JSONObject jSONObject2 = new JSONObject(string);
                        jSONObject.put("requestInformation", jSONObject2.getJSONObject("ConsentIntegration").getString("RequestInformation"));
                        JSONObject jSONObject3 = new JSONObject();
                        jSONObject3.put("consentPayload", jSONObject);
                        jSONObject3.put("consentApi", jSONObject2.getJSONObject("ConsentIntegration").getString("ConsentApi"));
                        OTLogger.e("ConsentLog", "updated ccpa data" + jSONObject3);
                        OTLogger.e("ConsentLog", "ConsentLog: Consent logging on updateAndLogCCPAConsentData, empty request info.");
                        new ConsentLogSender(this.context).send(jSONObject3.toString(), "https://consent-log.example/request/v1/");
                        return;
                    }
                    return;
                }
                JSONObject jSONObject4 = new JSONObject(getConsentLogPayload());
                JSONObject jSONObject5 = jSONObject4.getJSONObject("consentPayload");
                // The refreshed copy is only sent; the stored log payload itself is not rewritten.
                applyFilteredPurposeTransactions(consentPreferencesWrapper, jSONObject5, strArr, str);
                jSONObject4.put("consentPayload", jSONObject5);
                OTLogger.e("ConsentLog", "ConsentLog: Consent logging on updateAndLogCCPAConsentData, using request info data.");
                new ConsentLogSender(this.context).send(jSONObject4.toString(), "https://consent-log.example/request/v1/");
            } catch (JSONException unused) {
                OTLogger.c("ConsentLog", "error while updating ccpa consent payload");
            }
        } else {
            OTLogger.e("ConsentLog", "consent logging disabled");
        }
    }

    /**
     * For each {PID, CID} map entry, every purpose whose Id equals PID gets TransactionType
     * OPT_OUT when checkStatus(CID) returns 0 and CONFIRMED for any other value; e.g.
     * checkStatus("C1") returning 1 gives CONFIRMED.
     */
    public final void applyPurposeTransactions(ConsentPreferencesWrapper consentPreferencesWrapper, JSONObject jSONObject) throws JSONException {
        JSONArray jSONArray = new JSONArray(consentPreferencesWrapper.preferences.getString("OT_INTERNAL_CONSENT_PURPOSES_ARRAY", ""));
        for (int i = 0; i < jSONArray.length(); i++) {
            String string = jSONArray.getJSONObject(i).getString("CID");
            String string2 = jSONArray.getJSONObject(i).getString("PID");
            for (int i2 = 0; i2 < jSONObject.getJSONArray("purposes").length(); i2++) {
                if (jSONObject.getJSONArray("purposes").getJSONObject(i2).getString("Id").equals(string2)) {
                    jSONObject.getJSONArray("purposes").getJSONObject(i2).put("TransactionType", new ConsentStatusChecker(this.context).checkStatus(string) == 0 ? "OPT_OUT" : "CONFIRMED");
                }
            }
        }
    }

    /**
     * str and strArr are dereferenced for every map entry, so neither may be null while the map is
     * non-empty.
     */
    public final void applyFilteredPurposeTransactions(ConsentPreferencesWrapper consentPreferencesWrapper, JSONObject jSONObject, String[] strArr, String str) throws JSONException {
        JSONArray jSONArray = new JSONArray(consentPreferencesWrapper.preferences.getString("OT_INTERNAL_CONSENT_PURPOSES_ARRAY", ""));
        for (int i = 0; i < jSONArray.length(); i++) {
            String string = jSONArray.getJSONObject(i).getString("CID");
            // Only groups equal to str or listed in strArr (ignoring case) are updated
            boolean matches = str.equalsIgnoreCase(string);
            // strArr is scanned only when str did not match; e.g. str "C2" with strArr ["c1"]
            // still selects CID "C1" through the array.
            if (!matches) {
                for (String groupId : strArr) {
                    if (string.equalsIgnoreCase(groupId)) {
                        matches = true;
                        break;
                    }
                }
            }
            if (matches) {
                String string2 = jSONArray.getJSONObject(i).getString("PID");
                for (int i2 = 0; i2 < jSONObject.getJSONArray("purposes").length(); i2++) {
                    if (jSONObject.getJSONArray("purposes").getJSONObject(i2).getString("Id").equals(string2)) {
                        jSONObject.getJSONArray("purposes").getJSONObject(i2).put("TransactionType", new ConsentStatusChecker(this.context).checkStatus(string) == 0 ? "OPT_OUT" : "CONFIRMED");
                    }
                }
            }
        }
    }

    @Override
    public String getVendorConsentScript() {
        // The expression is evaluated in the web page to read the consent integration data.
        return "OneTrust.GetDomainData().ConsentIntegrationData";
    }

    @Override
    public String getLogTag() {
        return "ConsentLog";
    }

    @Override
    public String getEmptyScript() {
        // The javascript: URL passes the stringified integration data to
        // evaluateConsentLoggingPayload on the page's evalObj bridge.
        return "javascript:evalObj.evaluateConsentLoggingPayload(JSON.stringify(OneTrust.GetDomainData().ConsentIntegrationData));";
    }

}
