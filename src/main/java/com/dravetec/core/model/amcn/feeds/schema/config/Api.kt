/*
 * Gson model of API settings: three API strings named relative, server and full, plus a
 * HardcodedEndpoints block, all nullable so absent keys give null.
 */
package com.dravetec.core.model.amcn.feeds.schema.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Api(
    @SerializedName("api_relative")
    val apiRelative: String?,

    @SerializedName("api_server")
    val apiServer: String?,

    @SerializedName("api_full")
    val apiFull: String?,

    @SerializedName("hardcoded_endpoints")
    val hardcodedEndpoints: HardcodedEndpoints?
) : Serializable
