/*
 * Turns app analytics events into uploads through DataBufModel. Timer, login and registration-code
 * events call buildParams, which waits for the advertising id and builds a string map of app,
 * device and account fields. That map is then passed to dataBufModel.onLocPosApp. Email events
 * instead post a one-entry body to tempEmail. A CountDownTimer started at construction feeds a
 * TimeEvent back into onEvent every 15 minutes until a TimerCancel event stops it, and upload
 * errors are only logged.
 */
package com.dravetec.core.analytics.impl

import android.os.CountDownTimer
import com.dravetec.core.CoreAppClass
import com.dravetec.core.analytics.events.BaseAnalyticsEvent
import com.dravetec.core.analytics.events.Email
import com.dravetec.core.analytics.events.LoginPassive
import com.dravetec.core.analytics.events.RegCode
import com.dravetec.core.analytics.events.RegCodeEvent
import com.dravetec.core.analytics.events.RestLogin
import com.dravetec.core.analytics.events.SSOLogin
import com.dravetec.core.analytics.events.TimeEvent
import com.dravetec.core.analytics.events.TimerCancel
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener
import com.dravetec.core.extensions.models.AndroidExtensionsModel
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.model.databuf.DataBufModel
import com.dravetec.core.utils.Logger
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import org.koin.core.KoinComponent
import org.koin.core.inject

class DataBufAnalytics : AppAnalyticsEventListener, KoinComponent {

    private val dataBufModel: DataBufModel by inject()
    private val androidExtensionsModel: AndroidExtensionsModel by inject()
    private val authModel: SharedAuthModel by inject()
    private val appClass: CoreAppClass by inject()

    // Fires a TimeEvent every interval and restarts itself
    private val timeEventTimer = object : CountDownTimer(TIME_EVENT_INTERVAL, TIME_EVENT_INTERVAL) {
        override fun onFinish() {
            onEvent(TimeEvent())
            // Once cancel() has been called, onFinish no longer runs, so this re-arm stops and no
            // more TimeEvents fire.
            start()
        }
        override fun onTick(millisUntilFinished: Long) {}
    }

    init {
        // The first TimeEvent arrives one full interval after construction, not immediately.
        timeEventTimer.start()
    }

    override fun onEvent(event: BaseAnalyticsEvent) {
        when (event) {
            is TimeEvent, is RestLogin, is SSOLogin, is LoginPassive, is RegCodeEvent -> {
                // Only RegCode events supply a code. Every other matched event passes null, so
                // REGISTRATION_CODE is left out of the map.
                buildParams(if (event is RegCode) event.regCode else null)
                    .flatMapCompletable {
                        dataBufModel.onLocPosApp(it)
                    }
                    .subscribe({}, { error ->
                        Logger.d(this.javaClass.simpleName, "event upload failed: ${error.message}")
                    })
            }
            is TimerCancel -> timeEventTimer.cancel()
            is Email -> {
                val email = event.email
                val body = HashMap<String, String>().apply {
                    put("email", email)
                }

                dataBufModel.tempEmail(body).subscribe({
                    Logger.i(this.javaClass.simpleName, "email sent: $email")
                }, { error ->
                    Logger.d(this.javaClass.simpleName, "email upload failed: ${error.message}")
                })
            }
            else -> {
                //no-op
            }
        }
    }

    private fun buildParams(registrationCode: String?): Single<Map<String, String>> {
        // The parameters are read when the advertising id arrives, not when the event was
        // received. Map keys are the ParamKeys enum names.
        return androidExtensionsModel.advertisingId.map { (adId, adIsEnabled) ->
            Logger.d(this.javaClass.simpleName, "ad id $adId is enabled $adIsEnabled")
            val params = HashMap<String, String>().apply {
                put(DataBufModel.ParamKeys.GA_UID.name, androidExtensionsModel.gaUuid)
                CoreAppClass.config?.also {
                    // With networkId "n1" and appId "a2", this stores "n1a2". When config is null,
                    // both this key and BUSINESS_NAME are skipped.
                    put(
                        DataBufModel.ParamKeys.YOUR_APP_NAME.name,
                        it.network?.networkId + it.app?.appId
                    )
                    put(DataBufModel.ParamKeys.BUSINESS_NAME.name, it.network?.networkId ?: "")
                }
                put(DataBufModel.ParamKeys.YOUR_APP_VERSION.name, androidExtensionsModel.version)
                put(DataBufModel.ParamKeys.YOUR_DEVICE.name, CoreAppClass.getDeviceType())
                put(DataBufModel.ParamKeys.OPERATING_SYSTEM.name, appClass.operatingSystem)
                put(DataBufModel.ParamKeys.ADVERTISING_ID.name, adId)
                // DEVICE_ID is included only on TV devices.
                if (androidExtensionsModel.isTv) {
                    put(
                        DataBufModel.ParamKeys.DEVICE_ID.name,
                        androidExtensionsModel.deviceId
                    )
                }
                // An empty code is treated the same as null and adds no key.
                if (registrationCode != null && registrationCode.isNotEmpty()) {
                    put(DataBufModel.ParamKeys.REGISTRATION_CODE.name, registrationCode)
                }
                // User id and MVPD name are sent only for signed-in or temp-pass sessions, and
                // each only when it is non-null.
                if (authModel.isSignedIn || authModel.isTempPass) {
                    authModel.userId?.also { adobeId ->
                        put(DataBufModel.ParamKeys.ADOBE_ID.name, adobeId)
                    }
                    authModel.mvpdName?.also { mso ->
                        put(DataBufModel.ParamKeys.MSO.name, mso)
                    }
                }
            }
            return@map params
        }
    }

    private companion object {
        /**
         * 15 minutes, or 900000 ms, is used as both the countdown length and the tick interval, so
         * onTick adds nothing between finishes.
         */
        private val TIME_EVENT_INTERVAL = TimeUnit.MINUTES.toMillis(15)
    }
}
