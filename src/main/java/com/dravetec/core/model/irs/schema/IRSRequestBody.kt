/*
 * Gson-mapped request that sends key-value pairs under the JSON field ids.
 */
package com.dravetec.core.model.irs.schema

import com.google.gson.annotations.SerializedName

data class IRSRequestBody(
    @SerializedName("ids") val ids: Map<String, String>
)
