/*
 * Holds an ad-holiday payload that Gson reads into nullable backing fields. Non-null getters fall
 * back to an empty string, 0 and false. getAdTagMap splits the ad tag's query string into
 * key/value pairs and keeps their order.
 */
package com.dravetec.core.model.amcn.feeds.schema

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.net.URLDecoder
import java.util.LinkedHashMap

data class AdHoliday(
    @SerializedName("ad_tag") private val _adTag: String?,
    @SerializedName("ad_holiday_duration") private val _adHolidayDuration: Int?,
    @SerializedName("preroll") private val _preRoll: Boolean?,
    @SerializedName("ad_tag_params") var adTagParams: AdTagParams?,
) {
    companion object {
        const val AD_HOLIDAY_DURATION = 0
    }

    val adTag: String get() = _adTag ?: ""
    val adHolidayDuration: Int get() = _adHolidayDuration ?: AD_HOLIDAY_DURATION
    val preRoll: Boolean get() = _preRoll ?: false

    fun getAdTagMap(): HashMap<String, String> {
        val dfpParams = LinkedHashMap<String, String>()

        if (!adTag.isEmpty()) {
            val dfpCall = adTag
            // With no '?', indexOf gives -1, so the whole tag is parsed as the query. For example,
            // "u?a=1&b%20c=2" yields a to 1 and "b c" to 2, because only keys are URL-decoded.
            val dfpCallSub = dfpCall.substring(dfpCall.indexOf("?") + 1)
            if (!TextUtils.isEmpty(dfpCallSub)) {
                val params = dfpCallSub.split("&").toTypedArray()
                for (param in params) {
                    // A pair without '=' gives -1, and substring(0, -1) throws inside the try, so
                    // that pair is skipped.
                    val dfpLabelKey = param.indexOf("=")
                    try {
                        val primaryKey =
                            URLDecoder.decode(param.substring(0, dfpLabelKey), "UTF-8")
                        val secondaryKey = param.substring(dfpLabelKey + 1)
                        // For a repeated key, the last value wins but the key keeps its first
                        // position.
                        dfpParams[primaryKey] = secondaryKey
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return dfpParams
    }

}
