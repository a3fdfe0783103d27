/*
 * Converts a JSON consent payload from a web page into the older IABConsent_ keys in the default
 * shared preferences. processConsentData reads GDPR applicability, the metadata string, and the
 * purpose and vendor maps. It turns each map into a string of '0' and '1' characters indexed by
 * id, then writes all fields with one apply. The script getters supply the JavaScript a caller
 * runs to obtain that payload.
 */
package app.consent;

import app.sdk.core.common.ConsentUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lansano.otpublisherssdk.Logger.OTLogger;

import java.util.Iterator;

import org.json.JSONObject;

/** Helper class to parse the IAB 1.0 consent string to shared preferences. */
public class IabV1ConsentStore implements ConsentSource {
	/** IAB 1.0 consent strings encode the maximum vendor id in 16 bits. */
	private static final int MAX_VENDOR_ID = 0xFFFF;

	public final SharedPreferences prefs;
	
	public IabV1ConsentStore(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Any exception during parsing is logged and leaves the fields not yet set as null. The writes
	 * below still run, so IABConsent_CMPPresent is set to true even after a failure.
	 */
	@Override
	public void processConsentData(String consentString)
	{
		// if the string is empty or null, do not attempt to parse.
		if(ConsentUtils.isNullOrEmpty(consentString))
		{
			return;
		}

		// Now that we know we have some valid consent data, let's attempt to parse it.
		String subjectToGDPR = null;
		String consentField = null;
		String parsedPurposeConsents = null;
		String parsedVendorConsents = null;

		if(!ConsentUtils.isNullOrEmpty(consentString))
		{
			try {
				// Parse the consent string into a JSON object.
				JSONObject consentData = new JSONObject(consentString);

				if(consentData.has("gdprApplies"))
				{
					// Stored as the string "1" or "0", not as a boolean.
					subjectToGDPR = consentData.getBoolean("gdprApplies") ? "1" : "0";
				}

				if(consentData.has("metadata"))
				{
					consentField = consentData.getString("metadata");
				}
				if(consentData.has("purposeConsents")) {
					// Sixteen purpose slots all start as '0'. Each key is a 1-based purpose id,
					// and 49 and 48 are the ASCII codes of '1' and '0'. Example:
					// {"1":true,"3":false} gives "1000000000000000". A key outside 1 to 16 throws
					// into the catch, which leaves the purpose string null.
					char purposeArr[] = (new String(new char[16])
							.replace("\0", "0")).toCharArray();
					JSONObject purposesJSON = consentData.getJSONObject("purposeConsents");
					Iterator<String> iter = purposesJSON.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						int ascii = purposesJSON.getBoolean(key) ? 49 : 48;
						purposeArr[Integer.parseInt(key) - 1] = (char) ascii;
					}
					parsedPurposeConsents = new String(purposeArr);
				}
				if(consentData.has("vendorConsents")) {
					JSONObject vendorsJSON = consentData.getJSONObject("vendorConsents");
					// vendorConsents needs maxVendorId beside it; getInt throws if that key is
					// missing.
					int maxVendorId = consentData.getInt("maxVendorId");
					if (maxVendorId < 0 || maxVendorId > MAX_VENDOR_ID) {
						throw new IllegalArgumentException("maxVendorId out of range - " + maxVendorId);
					}
					// Example: maxVendorId 4 with {"2":true,"6":true} gives "0100"; vendor 6 is
					// logged and skipped. An id of 0 or below passes the bound check and then
					// throws on the negative index.
					char vendorArr[] = (new String(new char[maxVendorId])
							.replace("\0","0")).toCharArray();

					Iterator<String> iter = vendorsJSON.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						int ascii = vendorsJSON.getBoolean(key) ? 49 : 48;
						if (Integer.parseInt(key) <= maxVendorId)
							vendorArr[Integer.parseInt(key) - 1] = (char) ascii;
						else OTLogger.a("IABConsentParser", "vendor id out of range - " + Integer.parseInt(key) + " : " + (char) ascii);
					}
					parsedVendorConsents = new String(vendorArr);
				}
			} catch (Exception e) {
				OTLogger.c("IABConsentParser","consent string = "+consentString+" parsing error = "+e.toString());
			}
		}
		
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("IABConsent_CMPPresent", true);
		editor.putString("IABConsent_SubjectToGDPR",subjectToGDPR);
		editor.putString("IABConsent_ConsentString", consentField);
		editor.putString("IABConsent_ParsedPurposeConsents", parsedPurposeConsents);
		editor.putString("IABConsent_ParsedVendorConsents", parsedVendorConsents);

		editor.apply();
	}
	@Override
	public String getConsentScript() {
		return "javascript:Optanon.getVendorConsentsRequest(function(e) {return  e});";
	}

	@Override
	public String getSourceName() {
		return "IAB1.0SPV";
	}

	@Override
	public String getEvaluationScript() {
		return "javascript:evalObj.evaluateVendorConsentRequest(Optanon.getVendorConsentsRequest(function(e){return JSON.stringify(e)}));";
	}
}
