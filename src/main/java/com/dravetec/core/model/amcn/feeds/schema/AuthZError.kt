/*
 * Models an authorization error response on two levels. An outer envelope holds Data, whose "data"
 * array holds Error entries, each with a name, primary and secondary messages, and reasons.
 * Nullable Gson-read fields are exposed through getters that fall back to false, an empty string
 * or an empty list.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName

data class AuthZError(
    @SerializedName("success") private val _success: Boolean? = false,
    @SerializedName("status") val status: String? = "",
    @SerializedName("data") val data: Data? = null,
) {
    val success: Boolean get() = _success ?: false

    data class Data(
        @SerializedName("success") private val _success: Boolean?,
        @SerializedName("data") private val _errors: List<Error>?,
    ) {
        val success: Boolean get() = _success ?: false
        val errors: List<Error> get() = _errors ?: listOf()
    }

    data class Error(
        @SerializedName("name") private val _name: String?,
        @SerializedName("messages") val messages: Messages?,
        @SerializedName("reasons") private val _reasons: List<String>?,
    ) {
        val name: String get() = _name ?: ""
        val reasons: List<String> get() = _reasons ?: listOf()

        data class Messages(
            @SerializedName("primary") val primary: String?,
            @SerializedName("secondary") val secondary: String?,
        )
    }
}
