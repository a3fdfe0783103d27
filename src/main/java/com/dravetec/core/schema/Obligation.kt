/*
 * Gson model of one obligation: a namespace, an action and its string arguments, each null when
 * missing from JSON.
 */
package com.dravetec.core.schema

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Obligation(
    @SerializedName("namespace")
    @Expose
    val namespace: String?,
    @SerializedName("action")
    @Expose
    val action: String?,
    @SerializedName("arguments")
    @Expose
    val arguments: List<String>?
)
