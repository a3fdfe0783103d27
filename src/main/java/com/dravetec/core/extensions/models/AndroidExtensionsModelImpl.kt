package com.dravetec.core.extensions.models

import android.preference.PreferenceManager
import com.dravetec.core.CoreAppClass
import com.dravetec.core.extensions.getAdvertisingId
import com.dravetec.core.extensions.getAndroidIdOrSerial
import com.dravetec.core.extensions.getGaUuid
import com.dravetec.core.extensions.getVersion
import com.dravetec.core.extensions.isFireTvDevice
import com.dravetec.core.extensions.isTv

/**
 * Every member resolves the application through CoreAppClass.get() on each call, so it must not be
 * used before the application is set up.
 */
object AndroidExtensionsModelImpl : AndroidExtensionsModel {

    override fun getDeviceId() =
            getAndroidIdOrSerial(CoreAppClass.get().contentResolver)

    override fun isFireTvDevice() =
            isFireTvDevice(CoreAppClass.get().packageManager)

    override fun isTv() = isTv(CoreAppClass.get().packageManager)

    override fun getGaUuid() =
            getGaUuid(PreferenceManager.getDefaultSharedPreferences(CoreAppClass.get()))

    override fun getVersion() =
            getVersion(CoreAppClass.get().packageManager)

    /**
     * The result is a Single, so nothing is read until it is subscribed to.
     */
    override fun getAdvertisingId() = getAdvertisingId(CoreAppClass.get())

}
