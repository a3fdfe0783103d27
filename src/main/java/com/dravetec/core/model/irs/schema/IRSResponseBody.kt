/*
 * Gson-mapped response with a success flag and an optional data payload.
 */
package com.dravetec.core.model.irs.schema

import com.google.gson.annotations.SerializedName

data class IRSResponseBody(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: IRSResponseData?
)
