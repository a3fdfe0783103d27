/*
 * Gson-mapped payload in which biid and lrid may be null and requestId is declared non-null.
 */
package com.dravetec.core.model.irs.schema

import com.google.gson.annotations.SerializedName

data class IRSResponseData(
    @SerializedName("biid") val biid: String?,
    @SerializedName("lrid") val lrid: String?,
    @SerializedName("requestId") val requestId: String
)
