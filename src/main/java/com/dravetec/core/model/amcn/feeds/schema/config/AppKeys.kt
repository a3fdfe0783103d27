package com.dravetec.core.model.amcn.feeds.schema.config

import com.dravetec.core.extensions.parseLong
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppKeys(
    @SerializedName("google_analytics") val googleAnalytics: String?,
    @SerializedName("ip_consumption") val ipConsumptionUrl: String?,
    @SerializedName("adobe_pass") val adobeBaseUrl: String?,
    @SerializedName("mpx_feed") val mpxFeed: String?,
    @SerializedName("mpx_key") val mpxKey: String?,
    @SerializedName("mpx_pid") val mpxPid: String?,
    @SerializedName("mpx_drm_feed") val mpxDrmFeed: String?,
    @SerializedName("mpx_drm_key") val mpxDrmKey: String?,
    @SerializedName("mpx_drm_pid") val mpxDrmPid: String?,
    @SerializedName("assetType") val assetType: String?,
    @SerializedName("mdialog_sub_domain") val mdialogSubDomain: String?,
    @SerializedName("mdialog_api_key") val mdialogApiKey: String?,
    @SerializedName("mdialog_application_key") val mdialogApplicationKey: String?,
    @SerializedName("chromecast") val chromecast: String?,
    @SerializedName("cmsid") val cmsid: String?,
    @SerializedName("search_terms") val searchTerms: String?,
    @SerializedName("adtag") val adtagEndpoint: String?,
    @SerializedName("adobe_resource_default") private val _adobeResourceDefault: String?,
    @SerializedName("adobe_resource_adfree") private val _adobeResourceAdfree: String?,
    @SerializedName("nielsen_id") val nielsenId: String?,
    @SerializedName("livestream") val livestream: String?,
    @SerializedName("drm_livestream") val drmLivestream: String?,
    @SerializedName("mpx_account") val mpxAccount: String?,
    @SerializedName("drm_release") val drmRelease: String?,
    @SerializedName("youbora") val youboraAccountId: String?,
    @SerializedName("moat_partnercode") val moatPartnerCode: String?,
    @SerializedName("comscore_genre") val comscoreGenre: String?,
    @SerializedName("mpx_download_feed") val mpxDownloadFeed: String?,
    @SerializedName("adobe") val adobe: Adobe?,
    @SerializedName("krux_dmp") val kruxDmp: String?
) : Serializable {
    /**
     * The adobe resources can come from the root-level keys such as "adobe_resource_default" or from the nested
     * keys.adobe object. The [adobeResourceDefault] and [adobeResourceAdfree] getters prefer the root-level value
     * and fall back to the nested one, or an empty string.
     */
    val adobeResourceDefault: String
        get() = _adobeResourceDefault ?: adobe?.resourceDefault.orEmpty()

    // Same precedence as adobeResourceDefault: a root-level value, even an empty string, wins over
    // keys.adobe; the result is non-null.
    val adobeResourceAdfree: String
        get() = _adobeResourceAdfree ?: adobe?.resourceAdfree.orEmpty()

    // Nested keys.adobe object; its resource values are only consulted when the matching
    // root-level adobe_resource keys are null.
    data class Adobe(
        @SerializedName("base_url") val baseUrl: String?,
        @SerializedName("resource_default") val resourceDefault: String?,
        @SerializedName("resource_adfree") val resourceAdfree: String?,
        @SerializedName("temp_pass") val tempPass: TempPass?
    ) : Serializable {
        // Temporary pass settings; the TTL fields arrive as strings and are exposed as Long.
        data class TempPass(
            @SerializedName("authorization_ttl") private val _authorizationTtl: String?,
            @SerializedName("authentication_ttl") private val _authenticationTtl: String?,
            @SerializedName("mso_id") val msoId: String?,
            @SerializedName("mvpd_id") val mvpdId: String?
        ) : Serializable {
            /**
             * The raw TTL is kept as a nullable string and converted on every read by parseLong
             * from com.dravetec.core.extensions, so a missing or non-numeric value produces whatever
             * that extension returns instead of failing during JSON parsing.
             */
            val authorizationTtl: Long
                get() = _authorizationTtl.parseLong()

            val authenticationTtl: Long
                get() = _authenticationTtl.parseLong()
        }
    }
}
