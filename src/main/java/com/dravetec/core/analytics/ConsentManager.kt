/*
 * Keeps the app's CCPA consent in sync with the OneTrust publishers SDK and caches the result for
 * later use. initOneTrust sets the SDK up for the consent group "C0004" and downloads its data.
 * updateConsent reads that group's status and calls grantConsent or revokeConsent. Those two write
 * three values to the injected SharedPreferences: a granted flag, an "rdp" value and a
 * "us_privacy" string. isConsentGranted and getConsentParams read the cached values back, with
 * fixed defaults when nothing has been stored yet.
 */
package com.dravetec.core.analytics

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.dravetec.core.utils.Logger
import com.lansano.otpublisherssdk.DownloadCompleteStatus
import com.lansano.otpublisherssdk.OTPublishersSDK

import org.koin.core.KoinComponent
import org.koin.core.inject

class ConsentManager : KoinComponent {

    /**
     * Supplied by Koin; it is the only store of the keys in Prefs, so every reader and writer in
     * this class shares it.
     */
    private val prefs: SharedPreferences by inject()

    fun initOneTrust(context: Context, appId: String) {
        // Setup OneTrust
        val oneTrustPublishersSDK = OTPublishersSDK(context)

        // Initialize CCPA
        oneTrustPublishersSDK.initializeCCPA(
            arrayOf("C0004"),
            "all",
            false,
            false
        )

        // Initialize the Publisher
        oneTrustPublishersSDK.initializeOneTrustPublishersSDK(
            "https://cdn.cookielaw.org/scripttemplates/otSDKStub.js",
            appId
        )

        // Download the OneTrust data, the listener unregisters itself when done
        val listener = object : OTPublishersSDK.OneTrustDataDownloadListener {
            override fun onDownloadComplete(downloadCompleteStatus: DownloadCompleteStatus?) {
                Logger.i(
                    this.javaClass.simpleName,
                    "Download complete status. status  ${downloadCompleteStatus?.downloadCompleteStatus} msg = ${downloadCompleteStatus?.message}"
                )
                // The listener removes itself on completion, so it logs once per download instead
                // of staying registered.
                oneTrustPublishersSDK.unRegisterOneTrustDataDownloadListener(this)
            }
        }
        oneTrustPublishersSDK.downloadOneTrustData(listener)
    }

    fun loadPreferenceCenter(context: Context): Intent {
        // Builds a fresh SDK instance on each call and returns an Intent for the preference
        // center; the caller is responsible for starting it.
        return OTPublishersSDK(context).loadPreferenceCenter(true)
    }

    fun updateConsent(context: Context) {
        val consentStatus =
            OTPublishersSDK(context).getConsentStatusForGroupId("C0004")
        when (consentStatus) {
            // The SDK reports 1 when consent is given and 0 when it is not.
            1 -> grantConsent()
            // Any status other than 1 or 0 leaves the cached values untouched, so earlier values
            // or the read defaults stay in effect.
            0 -> revokeConsent()
            else -> Logger.d(javaClass.simpleName, "CCPA consent hasn't been collected")
        }
    }

    fun grantConsent() {
        Logger.d(javaClass.simpleName, "CCPA consent given")
        prefs.edit().putBoolean(Prefs.IS_CONSENT_GRANTED, true).apply()
        // Removing rdp on grant makes getConsentParams drop the "rdp" entry entirely. Each of the
        // three edits is applied on its own, not as one commit.
        prefs.edit().remove(Prefs.CONSENT_RDP).apply()
        prefs.edit().putString(Prefs.CONSENT_US_PRIVACY, "1YN-").apply()
    }

    fun revokeConsent() {
        Logger.d(javaClass.simpleName, "CCPA consent not given")
        prefs.edit().putBoolean(Prefs.IS_CONSENT_GRANTED, false).apply()
        // Revocation is the only path that stores rdp, and it stores "1".
        prefs.edit().putString(Prefs.CONSENT_RDP, "1").apply()
        prefs.edit().putString(Prefs.CONSENT_US_PRIVACY, "1YY-").apply()
    }

    /**
     * Reads true when nothing has been cached, so consent counts as granted until revokeConsent
     * runs.
     */
    fun isConsentGranted() = prefs.getBoolean(Prefs.IS_CONSENT_GRANTED, true)

    /**
     * Worked cases: nothing cached gives {us_privacy=1YN-}; after grantConsent the result is the
     * same; after revokeConsent it is {us_privacy=1YY-, rdp=1}.
     */
    fun getConsentParams(): Map<String, String> {
        return mapOf(
            "us_privacy" to prefs.getString(Prefs.CONSENT_US_PRIVACY, "1YN-"),
            "rdp" to prefs.getString(Prefs.CONSENT_RDP, null)
        ).mapNotNull {
            // Entries whose stored value is null are dropped, so the returned map holds only
            // non-null strings.
            if (it.value != null) {
                it.key to it.value!!
            } else {
                null
            }
        }.toMap()
    }

    companion object {
        /**
         * Keys of the cached consent data
         */
        private class Prefs {
            companion object {
                const val IS_CONSENT_GRANTED = "is_ccpa_consent_granted"
                const val CONSENT_US_PRIVACY = "consent_ccpa_us_privacy"
                const val CONSENT_RDP = "consent_ccpa_rdp"
            }
        }
    }
}
