package app.onetrust.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.consent.ConsentStore;
import app.consent.IabTcfStore;
import app.cmp.network.ConsentLogSender;
import app.cmp.network.NetworkChecker;

import com.lansano.otpublisherssdk.Connection.FileDownloadWorker;
import com.lansano.otpublisherssdk.Logger.OTLogger;
import com.lansano.otpublisherssdk.OTPublishersSDK;
import com.lansano.otpublisherssdk.OneTrustDataDownloadListenerSetter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentUtils {

    /**
     * The old and new script/app-id pairs are compared case-insensitively, and a null side becomes
     * the text "null", e.g. "a.js"/null gives "a.js/null". If JS_TO_LOAD was never stored,
     * preferences are always cleared.
     */
    public static void resetIfJsChanged(Context context, String oldScriptName, String oldAppId){
        SharedPreferences sharedPreference = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
        if(sharedPreference.contains("JS_TO_LOAD")) {
            String newScriptName = sharedPreference.getString("JS_TO_LOAD", null);
            String newAppId = sharedPreference.getString("APPLICATION_ID_TO_LOAD", null);
            String oldCombination = oldScriptName+"/"+oldAppId;
            String newCombination = newScriptName+"/"+newAppId;
            if(!oldCombination.equalsIgnoreCase(newCombination)){
                OTLogger.e(TAG," js changed, clearing preferences");
                clearStalePreferences(context, sharedPreference, oldScriptName, oldAppId);
                SharedPreferences defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                if(defaultSharedPref.contains("completeOptanonCookie")){
                    // The cookie is set to "" rather than removed, so contains() still reports the
                    // key afterwards.
                    defaultSharedPref.edit().putString("completeOptanonCookie", "").apply();
                }
            }
        }else{
            clearStalePreferences(context, sharedPreference, oldScriptName, oldAppId);
        }
    }

    private static final String TAG = "Utils";

    /**
     * Returns a parent id only if every custom group id maps to a non-empty parent. Any missing or
     * empty entry, an empty or absent group list, or bad JSON gives null.
     */
    public String getCcpaParentId(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
        String listJsonString = sharedPreferences.getString("KEY_CCPA_CUSTOM_GROUP_IDS", null);
        String[] customGroupIds;
        if(listJsonString!=null) {
            JSONArray jsonarray;
            try {
                jsonarray = new JSONArray(listJsonString);
                customGroupIds = new String[jsonarray.length()];
                for (int i = 0; i < jsonarray.length(); i++) {
                    customGroupIds[i] = jsonarray.optString(i);
                }
            } catch (JSONException e) {
                OTLogger.c(TAG, "JSON exception = " + e.toString());
                customGroupIds = null;
            }
        } else {
            customGroupIds = null;
        }
        if(customGroupIds == null || customGroupIds.length == 0)
            return null;
        else{
            String domainParentIdMapString = sharedPreference.getString("DOMAIN_PARENT_ID_MAP","");
            if(domainParentIdMapString.isEmpty())
                return null;
            else {
                String parentIdToSet = null;
                try{
                    JSONObject domainParentIdMap = new JSONObject(domainParentIdMapString);
                    for (int i=0; i<customGroupIds.length; i++){
                        String groupId = customGroupIds[i];
                        if(!domainParentIdMap.has(groupId)) {
                            OTLogger.e(TAG, "groupId not there in list. Id = "+groupId );
                            parentIdToSet = null;
                            break;
                        }else{
                            String parentId  = domainParentIdMap.getString(groupId);
                            if(TextUtils.isEmpty(parentId)){
                                OTLogger.e(TAG, "parentId Empty for id = "+groupId );
                                parentIdToSet = null;
                                break;
                            }else {
                                // The first parent found is kept; a differing parent for a later
                                // group is only logged and does not change the result.
                                if(parentIdToSet == null) {
                                    parentIdToSet = parentId;
                                    OTLogger.e(TAG, "Parent Id set = " + parentIdToSet);
                                }else if(!parentIdToSet.equalsIgnoreCase(parentId)){
                                    OTLogger.e(TAG, "GroupId has multiple parent Id. New parentId = " + parentId);
                                }
                            }
                        }
                    }
                    return parentIdToSet;
                } catch (JSONException e) {
                    OTLogger.c(TAG, "JSON exception = " + e.toString());
                    return null;
                }
            }
        }
    }

    public void setEvaluateShowBanner(Context context, boolean showBanner) {
        SharedPreferences sp = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
        sp.edit().putBoolean("OT_EVALUATE_SHOW_BANNER_VALUE", showBanner).apply();
    }

    /**
     * Only the first casing found is removed, but every occurrence of it anywhere in the name
     * goes, e.g. "x.js/y.js" becomes "x/y".
     */
    public static String stripJsExtension(String jsName) {
        if(TextUtils.isEmpty(jsName))
            return jsName;
        if(jsName.contains(".js"))
            return jsName.replace(".js", "");
        if(jsName.contains(".JS"))
            return jsName.replace(".JS", "");
        if(jsName.contains(".Js"))
            return jsName.replace(".Js", "");
        if(jsName.contains(".jS"))
            return jsName.replace(".jS", "");
        return jsName;
    }

    public void logCookieConsent(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(sharedPreferences.contains("optanonCookieConsentGroups")) {
            String oneTrustCookieConsentVal = sharedPreferences.getString("optanonCookieConsentGroups", null);
            OTLogger.a(TAG, "OT Cookie Consent Value : " + oneTrustCookieConsentVal);
            if(sharedPreferences.contains("completeOptanonCookie")) {
                String oneTrustCookie = sharedPreferences.getString("completeOptanonCookie", null);
                OTLogger.a(TAG, "OT Cookie Value : " + oneTrustCookie);
            }
        }else {
            OTLogger.a(TAG, "OT Cookie Consent Value not set.");
        }
    }

    /**
     * The literal strings "null" and "undefined" count as empty, matched case-sensitively.
     */
    public static boolean isEmptyOrNull(String string){
        if(TextUtils.isEmpty(string) || string.equals("null") || string.equals("undefined")){
            return true;
        }else {
            return false;
        }
    }

    public static boolean downloadAndSyncFiles(Context context){
        OTLogger.a(TAG, "method: downloadAndSyncFiles called");
        NetworkChecker networkChecker = new NetworkChecker();
        boolean isNetworkAvailable = networkChecker.isConnected(context);
        SharedPreferences sharedPreference = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
        String urlString = sharedPreference.getString("URL_ARRAY_TO_DOWNLOAD", "");
        String oldJsName = sharedPreference.getString("JS_TO_LOAD", "");
        String oldApplicationId = sharedPreference.getString("APPLICATION_ID_TO_LOAD", "");
        long currentTime = System.currentTimeMillis();
        long prevSyncTime = sharedPreference.getLong("LAST_DOWNLOADED_TIMESTAMP", 0);
        String fileName = null;
        int downloadSuccess = -1;
        int flow = -1;

        // Files are re-downloaded at most once every four hours
        if(prevSyncTime >= (currentTime - (4*60*60*1000)) && prevSyncTime != 0){
            OTLogger.e(TAG, "download not required");
            return false;
        }else if(!isEmptyOrNull(oldJsName) && isEmptyOrNull(oldApplicationId)){
            flow = 1;
        }else if(!isEmptyOrNull(oldJsName) && !isEmptyOrNull(oldApplicationId)){
            flow = 2;
        }


        if(flow == 2){
            OTLogger.e(TAG, "NF download required");
            if(isNetworkAvailable){
                if(!isEmptyOrNull(urlString)){
                    androidx.work.Data inputData = new androidx.work.Data.Builder()
                            .putString("ot_work_manager_base_url", "https://cdn.example/scripttemplates/")
                            .putString("ot_work_manager_file_end_point", urlString)
                            .build();
                    // The work is enqueued only when isConnected already reported a network; the
                    // constraint also defers it if the connection drops before it runs.
                    Constraints constraints = new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED).build();
                    OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(FileDownloadWorker.class).setInputData(inputData).setConstraints(constraints).build();
                    OTLogger.a("NetworkCall", "Starting/replacing file download");
                    // REPLACE under the fixed unique name cancels any pending download with that
                    // name, so only the latest URL list is fetched.
                    WorkManager.getInstance(context).beginUniqueWork("OT_FILE_DOWNLOAD", ExistingWorkPolicy.REPLACE,oneTimeWorkRequest).enqueue();
                }else {
                    OTLogger.e(TAG, "empty URL Array");
                }
            }
        }else if(flow == 1){
            try{
                OTLogger.e(TAG, "OF download required");
                fileName = getFileNameFromUrl(oldJsName);
                if(isNetworkAvailable)
                    downloadSuccess = downloadJsFiles(context, oldJsName, fileName);
            }catch (MalformedURLException e){
                OTLogger.c(TAG, "error in old flow url with e =" + e.getMessage());
            }
            // Only this path records the timestamp. A malformed URL, no network or an empty file
            // name leaves downloadSuccess at -1, so the next call tries again.
            if(downloadSuccess == 1){
                sharedPreference.edit().putLong("LAST_DOWNLOADED_TIMESTAMP", currentTime).apply();
            }
        }
        // True means the four-hour check let the call through, not that anything was downloaded.
        return true;
    }

    public static int downloadJsFiles(Context context, String oldJsName, String fileName) {
        OTLogger.a(TAG, "OF download started");
        if(TextUtils.isEmpty(fileName))
            return -1;
        ConsentLogSender cls = new ConsentLogSender(context);
        String jsHost = oldJsName.replace(fileName, "");
        cls.downloadFile(jsHost, fileName, null, 1, 1);
        ConsentLogSender cls1 = new ConsentLogSender(context);
        jsHost = stripJsExtension(oldJsName) + "/";
        cls1.downloadFile(jsHost, "en.json", fileName, 2, 1);
        return 1;
    }

    public static void clearStalePreferences(Context context, SharedPreferences sharedPreference, String oldJsName, String oldApplicationId) {
        // Edits applied later are applied after this clear, so the script name and app id written
        // at the end survive it.
        sharedPreference.edit().clear().apply();
        /*Clear CMP Consent*/
        ConsentStore consentStore = new ConsentStore(context);
        SharedPreferences cmpConsentSharedPref = consentStore.context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
        if (cmpConsentSharedPref.contains("OT_INTERNAL_CONSENT_PURPOSES_ARRAY")) {
            cmpConsentSharedPref.edit().remove("OT_INTERNAL_CONSENT_PURPOSES_ARRAY").apply();
        }
        if (cmpConsentSharedPref.contains("OT_CCPA_CONSENT_PAYLOAD ")) {
            cmpConsentSharedPref.edit().remove("OT_CCPA_CONSENT_PAYLOAD ").apply();
        }
        if (cmpConsentSharedPref.contains("OT_INTERNAL_CONSENT_INTEGRATION_DATA")) {
            cmpConsentSharedPref.edit().remove("OT_INTERNAL_CONSENT_INTEGRATION_DATA").apply();
        }
        if (cmpConsentSharedPref.contains("OT_CONSENT_LOGGING_ENABLED")) {
            cmpConsentSharedPref.edit().remove("OT_CONSENT_LOGGING_ENABLED").apply();
        }
        OTLogger.a("ConsentLog", "CCPA consent payload preferences deleted");

        //Clear IAB 2.0
        IabTcfStore iabTcfStore = new IabTcfStore(context);
        iabTcfStore.deletePreferences();

        //Clear IAB 1.0
        SharedPreferences iabSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editIABSP = iabSharedPreference.edit();
        // The IAB 1.0 keys are removed only when IABConsent_CMPPresent exists; otherwise an empty
        // edit is applied.
        if (iabSharedPreference.contains("IABConsent_CMPPresent")) {
            editIABSP.remove("IABConsent_CMPPresent");
            editIABSP.remove("IABConsent_SubjectToGDPR");
            editIABSP.remove("IABConsent_ConsentString");
            editIABSP.remove("IABConsent_ParsedPurposeConsents");
            editIABSP.remove("IABConsent_ParsedVendorConsents");
        }
        editIABSP.apply();
        OTLogger.a("IAB1.0SPV", "IAB 1.0 preferences deprecated and deleted");

        //Clear IAB 1.0  US ccpa
        SharedPreferences defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences otSharedPreference = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
        if (defaultSharedPref.contains("IABUSPrivacy_String")) {
            defaultSharedPref.edit().remove("IABUSPrivacy_String").apply();
        }

        // These must come after the clear above. Otherwise the pair that resetIfJsChanged compares
        // against would be erased.
        sharedPreference.edit().putString("JS_TO_LOAD", oldJsName).apply();
        sharedPreference.edit().putString("APPLICATION_ID_TO_LOAD", oldApplicationId).apply();
        OTLogger.e(TAG, "fresh load, all values set to defaults");
    }


    public static String getFileNameFromUrl(String urlString) throws MalformedURLException {
        URL url = new URL(urlString);
        String afterSplash = url.getPath();
        if(TextUtils.isEmpty(afterSplash))
            return null;
        ArrayList<String> wholeFileNameNVersion = new ArrayList<>();
        String[] split = afterSplash.split("/");
        Collections.addAll(wholeFileNameNVersion, split);
        if(wholeFileNameNVersion.size() > 0) {
            String fileName = wholeFileNameNVersion.get(wholeFileNameNVersion.size() - 1);
            return fileName;
        }else {
            return null;
        }
    }

    /**
     * Overwrites fileName in the app's private files directory with scriptName encoded in the
     * platform default charset. Returns 1 on success and -1 on any exception.
     */
    public int writeJsToFile(Context context, String fileName, String scriptName){
        File file = new File(context.getFilesDir(), fileName);
        try {
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(scriptName.getBytes());
            outputStream.close();
            return 1;
        }catch (Exception e){
            OTLogger.c(TAG, "Write JS to file failed = "+e.getMessage());
            return -1;
        }
    }

    public Intent createPublisherIntent(Context context, boolean isAgeGateDisplayed){
        // This runs first, so a download may be enqueued or started before the stored pair is read
        // below.
        downloadAndSyncFiles(context);
        SharedPreferences sharedPreference = context.getSharedPreferences("com.lansano.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
        String jsToLoad = sharedPreference.getString("JS_TO_LOAD", "");
        String applicationId = sharedPreference.getString("APPLICATION_ID_TO_LOAD", "");
        // Mode 1 is used when the age gate is shown or the download method flag is anything but 1,
        // including unset (-1). Otherwise the prefetch listener is cleared before mode 3.
        if(isAgeGateDisplayed || sharedPreference.getInt("OT_DOWNLOAD_ONE_TRUST_DATA_METHOD_CALLED", -1) != 1) {
            return new OTPublishersSDK(context).a(jsToLoad, applicationId, isAgeGateDisplayed, 1);
        } else {
            OneTrustDataDownloadListenerSetter.getInstance().clearOtPrefetchListener();
            return new OTPublishersSDK(context).a(jsToLoad, applicationId, isAgeGateDisplayed, 3);
        }
    }

    public String generateUuid(){
        // This is a random version-4 UUID in its 36-character hyphenated form.
        String uuid = UUID.randomUUID().toString();
        OTLogger.e(TAG, "Random UUID = "+ uuid);
        return uuid;
    }

}
