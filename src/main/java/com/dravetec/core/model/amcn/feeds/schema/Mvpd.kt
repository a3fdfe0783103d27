/*
 * Gson-mapped, Serializable model of one provider entry: short and display names, logo image
 * variants, web links, eligibility lists and a few boolean flags. Most nullable JSON-backed fields
 * are private and read through getters that turn a missing or null value into false, "" or an
 * empty list, so callers mostly avoid null checks. The nested types follow the same pattern,
 * except that Logo and LogoData expose their nullable properties directly.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Mvpd @JvmOverloads constructor(
    @SerializedName("shortname") val shortName : String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("logo") val logo: Logo? = Logo(),
    @SerializedName("preferred_provider") private val preferredProvider: Boolean? = false,
    @SerializedName("sub_upgradable") private var _subUpgradable: Boolean? = false,
    @SerializedName("concurrency_monitoring") private val _concurrencyMonitoring: Boolean? = false,
    @SerializedName("weblink_url") val webLink: WebLink? = WebLink(),
    @SerializedName("eligibility") val eligibility: Eligibility? = null,
): Serializable {
    companion object{
        const val AD_FREE = "adfree"
        const val AMC_PLUS = "amc_plus"
        const val PREMIERE = "premiere"
    }

    /**
     * Only shortName decides emptiness: a null or "" shortName returns true even when the other
     * fields are filled.
     */
    fun isEmpty(): Boolean {
        return shortName.isNullOrEmpty()
    }

    /**
     * A JSON null or absent "concurrency_monitoring" reads as false here.
     */
    val isConcurrencyMonitoringEnabled: Boolean
        get() = _concurrencyMonitoring  ?: false

    val isPreferredProvider : Boolean
        get() = preferredProvider ?: false

    /**
     * The only mutable flag: the setter overwrites the JSON-loaded backing value, so later reads
     * of isSubUpgradable return the new value, and a stored null reads as false.
     */
    var subUpgradable: Boolean
        get() = _subUpgradable ?: false
        set(value){ _subUpgradable = value}

    val isSubUpgradable: Boolean
        get() = subUpgradable

    data class WebLink(
        @SerializedName("website") private val _website: String? = null,
        @SerializedName("android")  private val _android: String? = null,
    ): Serializable{
        /**
         * Declared nullable, but the getter never returns null: an absent "website" or "android"
         * key yields "".
         */
        val website: String?
            get() = _website ?: ""
        val android: String?
            get() = _android ?: ""
    }

    data class Logo(
        @SerializedName("bg_white") val backgroundWhite: LogoData? = LogoData(),
        @SerializedName("bg_dark") val backgroundDark : LogoData? = LogoData(),
        @SerializedName("nav") val nav: LogoData? = null,
    ): Serializable{
        /**
         * Each property holds the string for one pixel height; there is no fallback getter, so an
         * explicit JSON null stays null.
         */
        data class LogoData(
            @SerializedName("height_40px") val height_40px: String? = "",
            @SerializedName("height_60px") val height_60px: String? = "",
            @SerializedName("height_80px") val height_80px: String? = "",
            @SerializedName("height_120px") val height_120px: String? = "",
        ) : Serializable
    }

    /**
     * The three lists come from "purchase", "auth" and "partner"; each public getter returns an
     * empty list in place of null.
     */
    data class Eligibility(
        @SerializedName("purchase") private val _purchases: List<String>? = emptyList(),
        @SerializedName("auth") private val _auth: List<String>? = emptyList(),
        @SerializedName("partner") private val _partner: List<String>? = emptyList()
    ): Serializable{
        companion object {
            const val AMC_PREMIERE_AMCN = "amc_premiere_amcn"
            const val AMC_PREMIERE_MVPD = "amc_premiere_mvpd"
        }

        val purchases: List<String>
            get() = _purchases ?: emptyList()

        val auth: List<String>
            get() = _auth ?: emptyList()

        val partner: List<String>
            get() = _partner ?: emptyList()
    }
}
