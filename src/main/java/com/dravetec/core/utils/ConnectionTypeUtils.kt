/*
 * Reports the device's active network type to analytics when it changes. handleEvent, when the
 * channel configuration allows it, reads the active network from the connectivity service and
 * passes it to handleNetworkInfo. That method maps the numeric type to a string and sends an event
 * only while connected, and only when the string differs from the value stored under
 * "LATEST_NETWORK_TYPE" in shared preferences. That stored value changes only through
 * saveConnectionType.
 */
package com.dravetec.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.dravetec.core.AppClass
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.model.ConnectionType

/**
 * Tracks Leanplum network connection
 */
object ConnectionTypeUtils {

    private fun handleNetworkInfo(info: NetworkInfo) {
        Logger.d("ConnectionTypeUtils", ":handleNetworkInfo with ${info.typeName}, " +
                "connected = ${info.isConnected}")
        // The type string is used both for the comparison and as the event payload, so both always
        // agree.
        val connectionTypeType: String = ConnectionType.Type.getType(info.type)
        if (info.isConnected && isNewNetworkType(connectionTypeType)) {
            AnalyticsManager.sendNetworkConnectionEvent(connectionTypeType.toString())
            Logger.d("ConnectionTypeUtils", ":handleNetworkInfo with ${info.typeName}, " +
                    "connected = ${info.isConnected} sent.")
        }
    }

    @JvmStatic
    fun saveConnectionType(type: String) {
        AppClass.get().appComponent.sharedPreferences().edit().putString("LATEST_NETWORK_TYPE", type).apply()
    }

    /**
     * This only reads. When nothing is stored yet, prevType is null, so the first connected type
     * always counts as new.
     */
    private fun isNewNetworkType(newType: String): Boolean {
        val prevType = AppClass.get().appComponent.sharedPreferences().getString("LATEST_NETWORK_TYPE", null)
        return prevType != newType
    }

    fun handleEvent(context: Context?) {
        if (!AppClass.getChannelConfiguration().shouldHandleLeanplumEvents()) {
            return
        }
        (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.let { handleNetworkInfo(it) }
    }
}
