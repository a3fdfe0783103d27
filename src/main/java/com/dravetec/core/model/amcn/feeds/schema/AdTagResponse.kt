/*
 * Response envelope whose data object maps to AdHoliday. success reads false when the field is
 * absent or null.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AdTagResponse(
    @SerializedName("success") private val _success: Boolean?,
    @SerializedName("status") val status: String?,
    @SerializedName("data") val adHoliday: AdHoliday,
) : Serializable {
    val success: Boolean get() = _success ?: false

}
