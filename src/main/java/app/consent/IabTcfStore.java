/*
 * Parses a JSON consent payload read from a web page and writes its TCF fields into the app's
 * default shared preferences under IABTCF_ keys. processConsentData pulls the top-level values and
 * the optional vendor, purpose and publisher objects into local holders, then copies them into one
 * editor. Each publisher restriction entry gets its own key, and the names of those keys are
 * recorded as a JSON array in a separate internal preferences file. deletePreferences reads that
 * array back so it can remove those keys along with the fixed ones. Each processConsentData call
 * with non-empty input also removes the IABConsent_ keys that IabV1ConsentStore writes to the same
 * default preferences.
 */
package app.consent;

import app.sdk.core.common.ConsentUtils;
import app.sdk.core.common.CustomPurposeConsentData;
import app.sdk.core.common.PublisherConsentData;
import app.sdk.core.common.PurposeConsentData;
import app.sdk.core.common.RestrictionsData;
import app.sdk.core.common.VendorConsentData;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansano.otpublisherssdk.Logger.OTLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Helper class to parse and save the IAB TCF 2.0 consent string to shared preferences. */
public class IabTcfStore implements ConsentSource {
    /**
     * Default shared preferences of the given context; every IABTCF_ key is written here and
     * removed from here.
     */
    public final SharedPreferences prefs;
    /**
     * Used to open the internal preferences file that holds the restriction key list.
     */
    public Context context;

    public IabTcfStore(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Parsing and saving run in separate try blocks, so a parse error is logged and saving still
     * runs with whatever fields were read before the error. The removal of IABConsent_ keys runs
     * after both blocks, whatever their outcome.
     */
    @Override
    public void processConsentData(String consentString) {
        // if the string is empty or null, do not attempt to parse.
        if (ConsentUtils.isNullOrEmpty(consentString)) {
            return;
        }

        // Now that we know we have some valid consent data, let's attempt to parse it.

        VendorConsentData vendorConsent = null;
        PurposeConsentData purposeConsent = null;
        PublisherConsentData publisherConsent = null;

        // Boxed so that fields parsing never reached stay null rather than taking a default value.
        Integer cmpId = null;
        Integer cmpVersion = null;
        Boolean gdprApplies = null;
        String tcString = null;
        Integer policyVersion = null;
        Boolean useNonStandardStacks = null;
        String specialFeatureOptins = null;
        String publisherCC = null;
        Boolean purposeOneTreatment = null;

        if (!ConsentUtils.isNullOrEmpty(consentString)) {

            try {
                JSONObject json = new JSONObject(consentString);
                // optInt, optBoolean and optString do not throw on missing keys; they return 0,
                // false or an empty string. Of these reads, only the constructor above can throw.
                cmpId = json.optInt("cmpId");
                cmpVersion = json.optInt("cmpVersion");
                gdprApplies = json.optBoolean("gdprApplies");
                json.optString("eventStatus");
                json.optBoolean("isServiceSpecific");
                policyVersion = json.optInt("tcfPolicyVersion");
                publisherCC = json.optString("publisherCC");
                tcString = json.optString("tcString");
                useNonStandardStacks = json.optBoolean("useNonStandardStacks");
                specialFeatureOptins = json.optString("specialFeatureOptins");
                purposeOneTreatment = json.optBoolean("purposeOneTreatment");

                // vendor data
                VendorConsentData vcd = new VendorConsentData();
                // A vendor object sets both strings; without one the holder is dropped so the save
                // step skips the vendor keys. getJSONObject throws JSONException if "vendor"
                // exists but is not an object.
                if (json.has("vendor")) {
                    vcd.consents = json.getJSONObject("vendor").optString("consents");
                    vcd.legitimateInterests = json.getJSONObject("vendor").optString("legitimateInterests");
                } else vcd = null;
                vendorConsent = vcd;

                PurposeConsentData pcd = new PurposeConsentData();
                if (json.has("purpose")) {
                    pcd.consents = json.getJSONObject("purpose").optString("consents");
                    pcd.legitimateInterests = json.getJSONObject("purpose").optString("legitimateInterests");
                } else pcd = null;
                purposeConsent = pcd;

                PublisherConsentData pd = new PublisherConsentData();
                RestrictionsData rd;
                CustomPurposeConsentData cpcd;
                if (json.has("publisher")) {
                    pd.consents = json.getJSONObject("publisher").optString("consents");
                    pd.legitimateInterests = json.getJSONObject("publisher").optString("legitimateInterests");
                    // customPurpose is attached only when the nested object exists, and the save
                    // step checks it separately.
                    if (json.getJSONObject("publisher").has("customPurpose")) {
                        cpcd = new CustomPurposeConsentData();
                        cpcd.consents = json.getJSONObject("publisher").getJSONObject("customPurpose").optString("consents");
                        cpcd.legitimateInterests = json.getJSONObject("publisher").getJSONObject("customPurpose").optString("legitimateInterests");
                        pd.customPurpose = cpcd;
                    }
                } else pd = null;
                publisherConsent = pd;

                // Publisher restrictions, read only when a "publisher" object is present
                rd = new RestrictionsData();
                // The pd check comes first so getJSONObject("publisher") is not reached when that
                // object is absent, where it would throw. Each restriction entry is copied under
                // its own name, and its value object is kept as parsed.
                if (pd != null && json.getJSONObject("publisher").has("restrictions")) {
                    if (json.getJSONObject("publisher").getJSONObject("restrictions").length() > 0) {
                        for (int i = 0; i < json.getJSONObject("publisher").getJSONObject("restrictions").names().length(); i++) {
                            String jsonKey = json.getJSONObject("publisher").getJSONObject("restrictions").names().get(i).toString();
                            Object templateObj = json.getJSONObject("publisher").getJSONObject("restrictions").get(jsonKey);
                            rd.values.put(jsonKey, templateObj);
                        }
                    }
                }
                // Without a publisher object no restrictions are attached, so the save step writes
                // no restriction keys and leaves the internal key list as it was.
                if (pd != null) pd.restrictions = rd;

            } catch (JSONException e) {
                // Either failure keeps the fields read so far and falls through to saving.
                OTLogger.c("IABTCFParser", "failed to parse IAB TCF Data with Exception = " + e.getMessage());
            } catch (NullPointerException e) {
                OTLogger.c("IABTCFParser", "failed to parse incomplete IAB TCF data with Exception = " + e.getMessage());
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // store the TCF values and publisher restrictions into the default preferences

            editor.putInt("IABTCF_CmpSdkID", cmpId);
            editor.putInt("IABTCF_CmpSdkVersion", cmpVersion);
            // Booleans are stored as 1 or 0 ints.
            editor.putInt("IABTCF_gdprApplies", gdprApplies ? 1 : 0);
            editor.putInt("IABTCF_PolicyVersion", policyVersion);
            editor.putInt("IABTCF_PurposeOneTreatment", purposeOneTreatment ? 1 : 0);
            editor.putInt("IABTCF_UseNonStandardStacks", useNonStandardStacks ? 1 : 0);
            editor.putString("IABTCF_SpecialFeaturesOptIns", specialFeatureOptins);
            editor.putString("IABTCF_PublisherCC", publisherCC);
            // Each optional group writes its pair of keys only when its object was parsed.
            // Otherwise any values from an earlier call stay in place.
            if (publisherConsent != null) {
                editor.putString("IABTCF_PublisherConsent", publisherConsent.consents);
                editor.putString("IABTCF_PublisherLegitimateInterests", publisherConsent.legitimateInterests);
            }
            if (publisherConsent != null && publisherConsent.customPurpose != null) {
                editor.putString("IABTCF_PublisherCustomPurposesConsents", publisherConsent.customPurpose.consents);
                editor.putString("IABTCF_PublisherCustomPurposesLegitimateInterests", publisherConsent.customPurpose.legitimateInterests);
            }
            if (purposeConsent != null) {
                editor.putString("IABTCF_PurposeConsents", purposeConsent.consents);
                editor.putString("IABTCF_PurposeLegitimateInterests", purposeConsent.legitimateInterests);
            }
            editor.putString("IABTCF_TCString", tcString);
            if (vendorConsent != null) {
                editor.putString("IABTCF_VendorConsents", vendorConsent.consents);
                editor.putString("IABTCF_VendorLegitimateInterests", vendorConsent.legitimateInterests);
            }

            if (publisherConsent != null && publisherConsent.restrictions != null) {
                JSONArray restrictionArray = new JSONArray();
                for (String k : publisherConsent.restrictions.values.keySet()) {
                    String prefKey = k.toString();
                    String uboVal = publisherConsent.restrictions.values.get(prefKey).toString();
                    // Example: a restrictions entry named "2" is stored under
                    // IABTCF_PublisherRestrictions2, with the string form of its value.
                    String SDKRestrictionKey = "IABTCF_PublisherRestrictions" + prefKey;
                    editor.putString(SDKRestrictionKey, uboVal);
                    restrictionArray.put(SDKRestrictionKey);
                    OTLogger.a("IAB2.0SPV", "restrictions" + SDKRestrictionKey);

                }
                // The full key names are saved so deletePreferences can find these dynamic keys
                // later. Each call that has restrictions overwrites the list with only its own
                // keys.
                context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE)
                        .edit().putString("OT_IAB2_RESTRICTIONS_KEYS", restrictionArray.toString()).apply();
            }
            editor.apply();
        } catch (Exception exp) {
            OTLogger.c("IAB2.0SPV", "failed to save IAB TCF data with exception = " + exp.getMessage());
        }

        // Delete IAB 1.0 preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The local prefs is the same default preferences as the field. The IABConsent_ keys are
        // removed only when IABConsent_CMPPresent exists, which IabV1ConsentStore writes together
        // with them.
        SharedPreferences.Editor iab1Editor = prefs.edit();
        if (prefs.contains("IABConsent_CMPPresent")) {
            iab1Editor.remove("IABConsent_CMPPresent");
            iab1Editor.remove("IABConsent_SubjectToGDPR");
            iab1Editor.remove("IABConsent_ConsentString");
            iab1Editor.remove("IABConsent_ParsedPurposeConsents");
            iab1Editor.remove("IABConsent_ParsedVendorConsents");
        }
        iab1Editor.apply();

        OTLogger.a("IAB1.0SPV", "IAB 1.0 preferences deprecated and deleted");
    }

    @Override
    @Deprecated
    public String getEvaluationScript() {
        return "";
    }

    /**
     * Deletes all IAB 2.0 list of key-value preferences stored internally in SDK.
     */
    public void deletePreferences() {
        // Removal runs only when IABTCF_CmpSdkID exists; otherwise apply commits an empty edit.
        // The fixed keys and the restriction keys share this editor and are committed together by
        // the final apply.
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.contains("IABTCF_CmpSdkID")) {
            editor.remove("IABTCF_CmpSdkID");
            editor.remove("IABTCF_CmpSdkVersion");
            editor.remove("IABTCF_gdprApplies");
            editor.remove("IABTCF_PolicyVersion");
            editor.remove("IABTCF_PurposeOneTreatment");
            editor.remove("IABTCF_UseNonStandardStacks");
            editor.remove("IABTCF_SpecialFeaturesOptIns");
            editor.remove("IABTCF_PublisherCC");
            editor.remove("IABTCF_PublisherConsent");
            editor.remove("IABTCF_PublisherLegitimateInterests");
            editor.remove("IABTCF_PublisherCustomPurposesConsents");
            editor.remove("IABTCF_PublisherCustomPurposesLegitimateInterests");
            editor.remove("IABTCF_PurposeConsents");
            editor.remove("IABTCF_PurposeLegitimateInterests");
            editor.remove("IABTCF_TCString");
            editor.remove("IABTCF_VendorConsents");
            editor.remove("IABTCF_VendorLegitimateInterests");

            // Restriction keys have dynamic names, so they come from the JSON array saved by
            // processConsentData. If that array is malformed, the error is logged and the fixed
            // removals still apply.
            SharedPreferences sharedPref = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
            if (sharedPref.contains("OT_IAB2_RESTRICTIONS_KEYS")) {
                String restrictionsKeys;
                JSONArray jsonArray;
                try {
                    restrictionsKeys = sharedPref.getString("OT_IAB2_RESTRICTIONS_KEYS", "");
                    jsonArray = new JSONArray(restrictionsKeys);
                    if (jsonArray.length() > 0) {
                        // Removing IAB 2.0 restriction preferences internally stored in SDK
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Only keys still present in the default preferences are removed.
                            if (prefs.contains(jsonArray.get(i).toString()))
                                editor.remove(jsonArray.get(i).toString());

                        }
                    }
                } catch (JSONException exception) {
                    OTLogger.c("IAB2.0SPV", "failed to delete IAB2 restrictions error =" + exception.getMessage());
                }
            }
        }
        editor.apply();

        OTLogger.a("IAB2.0SPV", "IAB 2.0 preferences deleted");
    }


    /**
     * A javascript: URL that calls a page function with a callback that returns the result
     * unchanged.
     */
    @Override
    public String getConsentScript() {
        return  "javascript:OneTrust.getVendorConsentsRequestV2(function(result){return result})";
    }

    /**
     * The same string serves as the log tag for save and delete messages in this class.
     */
    @Override
    public String getSourceName() {
        return "IAB2.0SPV";
    }
}
