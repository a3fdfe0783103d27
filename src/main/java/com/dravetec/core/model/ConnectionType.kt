/*
 * Turns a ConnectivityManager network type into one of two labels for reporting the connection
 * kind; the annotation is kept only in source.
 */
package com.dravetec.core.model

import android.net.ConnectivityManager
import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class ConnectionType {

    companion object Type {

        /**
         * Any type other than TYPE_WIFI, for example TYPE_ETHERNET, maps to "carrier".
         */
        fun getType(type: Int): String =
            when (type) {
                ConnectivityManager.TYPE_WIFI -> WIFI
                else -> CARRIER
            }

        const val WIFI = "wifi"
        const val CARRIER = "carrier"
    }
}
