/*
 * A stateless singleton that implements the device model by forwarding each property to an
 * extension function, using the application from CoreAppClass.get(). Every getter runs again on
 * each read, because nothing is cached. Values can therefore change between reads, and each read
 * costs a fresh system or preferences lookup. The advertising id comes back as a Single, so
 * callers must subscribe to it instead of reading it directly.
 */
package com.dravetec.core.extensions.models

import android.preference.PreferenceManager
import com.dravetec.core.CoreAppClass
import com.dravetec.core.extensions.getAdvertisingId
import com.dravetec.core.extensions.getAndroidIdOrSerial
import com.dravetec.core.extensions.getGaUuid
import com.dravetec.core.extensions.getVersion
import com.dravetec.core.extensions.isFireTvDevice
import com.dravetec.core.extensions.isTv
import io.reactivex.Single

object AndroidExtensionsModelImpl : AndroidExtensionsModel {

    override val deviceId: String
        get() = CoreAppClass.get().contentResolver.getAndroidIdOrSerial()

    override val isFireTvDevice: Boolean
        get() = CoreAppClass.get().packageManager.isFireTvDevice()

    override val isTv: Boolean
        get() = CoreAppClass.get().packageManager.isTv()

    override val gaUuid: String
        get() = PreferenceManager.getDefaultSharedPreferences(CoreAppClass.get()).getGaUuid()

    override val version: String
        get() = CoreAppClass.get().packageManager.getVersion()

    /**
     * Returns a new Single on every access, so each subscriber sets up its own lookup.
     */
    override val advertisingId: Single<Pair<String, Boolean>>
        get() = CoreAppClass.get().getAdvertisingId()

}
