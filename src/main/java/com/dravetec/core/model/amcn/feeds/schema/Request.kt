/*
 * Holds an endpoint name and its string arguments, mapped from JSON by Gson and Serializable.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Request(
    @SerializedName("endpoint")
    val endpoint: String? = "",

    @SerializedName("args")
    val args: Map<String, String>? = mutableMapOf()
) : Serializable
