/*
 * Stores a cookie-style consent string from a web page, and the consent groups parsed from it, in
 * the default shared preferences. processCookieData parses the string with OptanonCookieParser,
 * saves the raw string and its consentGroups value, and calls refresh on a ConsentUtils instance.
 * It then passes the old and new groups to ConsentStatusChecker and, for tracker pages, creates
 * and sets a CCPA event status.
 */
package app.consent;

import app.sdk.core.CcpaEventManager;
import app.sdk.core.ConsentStatusChecker;
import app.sdk.core.common.ConsentUtils;
import app.sdk.core.common.OptanonCookieData;
import app.sdk.core.common.OptanonCookieParser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansano.otpublisherssdk.Logger.OTLogger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class OptanonCookieStore implements ConsentSource {

    public Context context;
    public final SharedPreferences prefs;

    public OptanonCookieStore(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * Receives the consent data evaluated by JavaScript.
     *
     * @param consentString The evaluated consent string
     */
    @Override
    public void processConsentData(String consentString) {
        // Results evaluated by JavaScript arrive here with the event and tracker-page flags both
        // false.
        processCookieData(consentString, false, false);
    }

    /**
     * A parse failure is logged, but the raw string is still stored and the consent groups key is
     * set to null.
     */
    public final void processCookieData(String consentString, boolean shouldSendGoogleEvent, boolean isTrackerPage) {

        // If there is no cookie in the consent string, do not attempt to parse.
        if (ConsentUtils.isNullOrEmpty(consentString)) {
            return;
        }

        OptanonCookieData cookieData = null;
        OptanonCookieParser parser;
        try {
            parser = new OptanonCookieParser(consentString);
            cookieData = parser.parse();
        } catch (JSONException | UnsupportedEncodingException e) {
            OTLogger.c("OCSPValues", "Cookie string = "+consentString+" parsing error = "+e.toString());
        }
        

        // Read before the writes below so the change check compares against the previous groups.
        String existingConsentCookie = prefs.getString("optanonCookieConsentGroups", null);

        String newConsentCookie = null;
        if (cookieData != null) {
            newConsentCookie = cookieData.consentGroups;
        }

        // Store the cookie and its consent groups
        SharedPreferences.Editor editor = prefs.edit();
        OTLogger.a("OCSPValues", "optanon cookie data = " + consentString);
        editor.putString("completeOptanonCookie", consentString);
        editor.putString("optanonCookieConsentGroups", newConsentCookie);
        editor.apply();

        ConsentUtils utils = new ConsentUtils();
        utils.refresh(this.context);

        // The change check is skipped when the new groups are null or empty, as they are after a
        // parse failure.
        if (!ConsentUtils.isNullOrEmpty(newConsentCookie)) {
            ConsentStatusChecker statusChecker = new ConsentStatusChecker(context);
            statusChecker.checkConsentChange(existingConsentCookie, newConsentCookie, shouldSendGoogleEvent);
        }

        // Runs whether or not parsing succeeded, once the input is non-empty.
        if(isTrackerPage) {
            OTLogger.e("OCSPValues","Create event status for CCPA changes");

            CcpaEventManager ccpaEventManager = new CcpaEventManager(context);
            ccpaEventManager.createEventStatus();
            ccpaEventManager.setEventStatus(true);
        }
    }

    @Override
    public String getEvaluationScript() {
        // Serializes the page's cookie data as JSON and passes it to the evaluator object's
        // method.
        return "javascript:evalObj.evaluateOptanonCookieData(JSON.stringify(window.OneTrust.otCookieData))";
    }

    @Override
    public String getConsentScript() {
        return "JSON.stringify(window.OneTrust.otCookieData)";
    }

    @Override
    public String getSourceName() {
        return "OCSPValues";
    }
}
