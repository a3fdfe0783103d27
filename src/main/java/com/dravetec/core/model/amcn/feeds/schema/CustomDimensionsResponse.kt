/*
 * Models a JSON response with a success flag, a status code and an optional data block listing
 * custom dimensions under an account and web property id. All wrapped JSON fields are nullable;
 * the raw success value is kept private and exposed only through a non-null accessor.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CustomDimensionsResponse(
    @SerializedName("success")
    private val _success: Boolean?,
    @SerializedName("status")
    val status: Int?,
    @SerializedName("data")
    val data: Data?
) :
    Serializable {
    /**
     * A missing or null "success" key reads as false, so callers never have to handle null here.
     */
    val success: Boolean
        get() = _success ?: false

    data class Data(
        @SerializedName("accountId")
        val accountId: String?,
        @SerializedName("webPropertyId")
        val webPropertyId: String?,
        @SerializedName("customDimensions")
        val customDimensions: List<CustomDimension>? = null
    ) : Serializable {

        /**
         * Index is a non-null Int while the other fields may be null, so only index is guaranteed
         * to carry a value.
         */
        data class CustomDimension(
            @SerializedName("index")
            val index: Int,
            @SerializedName("name")
            val name: String?,
            @SerializedName("scope")
            val scope: String?,
            @SerializedName("active")
            val active: Boolean?
        ) : Serializable
    }
}
