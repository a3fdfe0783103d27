/*
 * Delegates ThePlatformModel calls to the apiModel that BaseApiModel builds from getApiClass and a
 * base URL picked by the DRM flag, which also picks the asset type.
 */
package com.dravetec.core.model.theplatform

import com.dravetec.core.CoreAppClass
import com.dravetec.core.model.BaseApiModel
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse
import io.reactivex.Single

class ThePlatformModelImpl(val isDrmEnabled: Boolean) : BaseApiModel<ThePlatformApi>(getBaseUrl(isDrmEnabled)), ThePlatformModel {
    private val DEFAULT_ASSET_TYPE_PARAM = "AkamaiDelivery"

    override fun getThePlatformParams(pId: String): Single<ThePlatformResponse> {
        val assetType = if (isDrmEnabled) {
            // With DRM on, the asset type must come from config; a missing key throws here.
            CoreAppClass.config?.app?.appKeys?.assetType!!
        } else DEFAULT_ASSET_TYPE_PARAM
        return apiModel.getThePlatformParams(pId, assetType)
    }

    override fun search(query: String): Single<ThePlatformResponse> = apiModel.search(query)

    override fun getApiClass(): Class<ThePlatformApi> = ThePlatformApi::class.java
}

/**
 * Picks mpxDrmFeed or mpxFeed by the flag, falls back to a fixed host when that value is null, and
 * appends a trailing slash.
 */
internal fun getBaseUrl(isDrmEnabled: Boolean): String {
    return "${
        if (isDrmEnabled) {
            CoreAppClass.config?.app?.appKeys?.mpxDrmFeed
        } else {
            CoreAppClass.config?.app?.appKeys?.mpxFeed
        } ?: "http://dummy.theplatform.url.com"
    }/"
}
