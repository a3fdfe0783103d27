/*
 * Builds the default attribute map that analytics events carry. Its inputs are the shared auth
 * model, stored preferences, the current screen name and the app config. The auth model and
 * preferences are fetched lazily from the Koin root scope, so the first lookup happens on the
 * first getDefAttributes call.
 */
package com.dravetec.core.analytics.base

import com.dravetec.core.CoreAppClass
import com.dravetec.core.data.prefs.AmcnPrefs
import com.dravetec.core.model.auth.SharedAuthModel
import org.koin.core.KoinComponent

class AmcDefAttributesProvider : DefAttributesProvider, KoinComponent {
    // зависимости берутся из root scope Koin
    private val rootScope = getKoin().rootScope
    /**
     * Each lazy delegate resolves its dependency once and reuses it on every later call.
     */
    private val authModelLazy = lazy { rootScope.get<SharedAuthModel>() }
    private val authModel by authModelLazy
    private val prefsLazy = lazy { rootScope.get<AmcnPrefs>() }
    private val sp by prefsLazy

    override var currentScreenName: String = ANALYTICS_DEFAULT_VALUE

    override fun getDefAttributes(): HashMap<String, String> {
        return hashMapOf<String, String>().apply {
            // Each call returns a new map; null or empty values become "none", but app_state and
            // auth_state are stored as they are.
            put("cable_provider", authModel.mvpdName.getValueOrDefault())
            put("amcn_uuid", sp.amcnUuid.getValueOrDefault())
            put("ga_uid", sp.gaUuid.getValueOrDefault())
            put("app_state", authModel.appState)
            put("auth_state", authModel.authState)
            put("adobe_id", authModel.userId.getValueOrDefault())
            put("screen_name", currentScreenName)
            // The device and network keys are added only when config is non-null. A missing app or
            // appId falls back to getDeviceType(), and a missing networkId gives an empty string
            // rather than "none".
            CoreAppClass.config?.let {
                put(
                    "device",
                    it.app?.appId ?: CoreAppClass.getDeviceType()
                )
                put("network", it.network?.networkId ?: "")
            }
        }
    }
}
