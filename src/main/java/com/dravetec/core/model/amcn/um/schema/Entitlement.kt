/*
 * Wraps a JSON reply made of a success flag and a list of entitlement strings, and exposes
 * non-null views of both: a missing flag reads as false and a missing list reads as empty.
 */
package com.dravetec.core.model.amcn.um.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Entitlement(
    @SerializedName("success") private val _success: Boolean?,
    @SerializedName("data") private val _entitlements: List<String>?,
) : Serializable {
    val success: Boolean
        get() = _success ?: false

    val entitlements: List<String>
        get() = _entitlements.orEmpty()
}
