/*
 * Describes device and app facts: the device id, TV and Fire TV flags, analytics and app version,
 * and the advertising id.
 */
package com.dravetec.core.extensions.models

import io.reactivex.Single

interface AndroidExtensionsModel {
    val deviceId: String
    val isFireTvDevice: Boolean
    val isTv: Boolean
    val gaUuid: String
    val version: String
    val advertisingId: Single<Pair<String, Boolean>>
}
