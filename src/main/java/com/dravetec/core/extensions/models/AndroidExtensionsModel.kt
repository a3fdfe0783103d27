package com.dravetec.core.extensions.models

import io.reactivex.Single

/**
 * Device and app facts behind an interface so callers can be given a different implementation in
 * place of the real device.
 */
interface AndroidExtensionsModel {
    fun getDeviceId(): String
    fun isFireTvDevice(): Boolean
    fun isTv(): Boolean
    fun getGaUuid(): String
    fun getVersion(): String
    fun getAdvertisingId(): Single<Pair<String?, Boolean>>
}
