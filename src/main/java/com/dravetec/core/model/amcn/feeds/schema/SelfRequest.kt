/*
 * Describes a request by a type and string parameters; both are vars, so they can be changed after
 * parsing.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SelfRequest(
    @SerializedName("type")
    var type: String? = "",

    @SerializedName("params")
    var params: Map<String, String>? = mutableMapOf()
) : Serializable {
    companion object {
        /**
         * Matches the JSON name of the type field.
         */
        const val TYPE = "type"

        const val DEVICE = "device"
    }
}
