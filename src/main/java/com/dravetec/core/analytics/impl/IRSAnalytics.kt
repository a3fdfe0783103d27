/*
 * Periodically reports device, app and account identifiers to the IRS model. An Event.InitIRS
 * arriving through onEvent sends one report at once and starts a fifteen-minute CountDownTimer,
 * whose onFinish sends another report and restarts itself. Each report first waits on the
 * advertising-id Single, then builds the parameter map from injected models, config and
 * preferences, and passes it to submitData inside an IRSRequestBody.
 */
package com.dravetec.core.analytics.impl

import android.content.SharedPreferences
import android.os.CountDownTimer

import com.dravetec.core.CoreAppClass
import com.dravetec.core.analytics.events.BaseAnalyticsEvent
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener
import com.dravetec.core.extensions.getStringOrNone
import com.dravetec.core.extensions.models.AndroidExtensionsModel
import com.dravetec.core.model.amcn.um.UmModelImpl
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.model.irs.Event
import com.dravetec.core.model.irs.IRSModel
import com.dravetec.core.model.irs.schema.IRSRequestBody
import com.dravetec.core.utils.Logger

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import org.koin.core.KoinComponent
import org.koin.core.inject

class IRSAnalytics : AppAnalyticsEventListener, KoinComponent {

    private val irsModel by inject<IRSModel>()
    private val androidExtensionsModel by inject<AndroidExtensionsModel>()
    private val authModel by inject<SharedAuthModel>()
    private val appClass by inject<CoreAppClass>()
    private val prefs by inject<SharedPreferences>()

    private val timerIntervalMillis: Long = TimeUnit.MINUTES.toMillis(15)

    /**
     * The countdown length and the tick interval are both the fifteen-minute period, so the timer
     * acts only as a repeating delay and onTick has nothing to do.
     */
    private val timer = object : CountDownTimer(timerIntervalMillis, timerIntervalMillis) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            // submitParams returns without waiting for the upload, so the next countdown starts
            // right after this report is triggered, not after it completes.
            submitParams()
            // restart the counter
            start()
        }
    }

    private fun startSubmitCycle() {
        submitParams()
        // and start the 15min counter
        timer.start()
    }

    private fun submitParams() {
        // A failure in the advertising-id lookup or map building is only logged, so that cycle
        // sends nothing while the timer keeps running.
        buildParamsSingle().subscribe({ params ->
            irsModel.submitData(IRSRequestBody(params))
        }, { error ->
            Logger.d(this::class.java.simpleName, ":submitParams::failed ${error.message}")
        })
    }

    private fun buildParamsSingle(): Single<MutableMap<String, String>> =
        androidExtensionsModel.advertisingId.map { advertisingId ->
            buildParamsMap(advertisingId)
        }

    /**
     * Builds a map of parameters for the IRS request
     */
    private fun buildParamsMap(advertisingId: Pair<String, Boolean>): HashMap<String, String> {
        val (adId, isEnabled) = advertisingId
        Logger.d(this::class.java.simpleName, ":getRequestBody::with adId=$adId is enabled $isEnabled")
        return hashMapOf("GA_UID" to androidExtensionsModel.gaUuid).also { map ->
            CoreAppClass.config?.let {
                // The app name joins the network id and the app id, so network "n1" and app "a2"
                // give "n1a2".
                map["YOUR_APP_NAME"] = it.network?.networkId + it.app?.appId
                map["BUSINESS_NAME"] = it.network?.networkId ?: ""
            }
            map["YOUR_APP_VERSION"] = androidExtensionsModel.version
            map["YOUR_DEVICE"] = CoreAppClass.deviceType
            map["OPERATING_SYSTEM"] = appClass.operatingSystem
            map["ADVERTISING_ID"] = adId
            map["IP"] = CoreAppClass.getIpAddress()
            map["AMCN_UUID"] = UmModelImpl.getInstance().userId
            map["BI_ID"] = prefs.getString("KEY_BI_ID", null).getStringOrNone()
            map["LR_ID"] = prefs.getString("KEY_LR_ID", null).getStringOrNone()
            // DEVICE_ID is sent only on TV devices.
            if (androidExtensionsModel.isTv) {
                map["DEVICE_ID"] = androidExtensionsModel.deviceId
            }

            // if the user is signed in or has a temp pass, add the Adobe ID and MSO
            if (authModel.isSignedIn || authModel.isTempPass) {
                // Each account key is added only when its value is non-null, so a signed-in user
                // without an MVPD name sends ADOBE_ID alone.
                authModel.userId?.let { map["ADOBE_ID"] = it }
                authModel.mvpdName?.let { map["MSO"] = it }
            }
        }
    }

    override fun onEvent(event: BaseAnalyticsEvent) {
        // All other event types are ignored.
        if (event is Event.InitIRS) {
            startSubmitCycle()
        }
    }
}
