/*
 * Top level of a parsed config reply: a success flag, a status code and a data block holding a
 * list of Config entries.
 */
package com.dravetec.core.model.amcn.feeds.schema.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ConfigResponse(
    @SerializedName("success")
    private val _success: Boolean?,

    @SerializedName("status")
    val status: Int?,

    @SerializedName("data")
    val configData: ConfigData?
) : Serializable {
    /**
     * A missing success reads as false, so only an explicit true counts.
     */
    val success: Boolean
        get() = _success ?: false

    /**
     * Wraps the list found under data.config.
     */
    data class ConfigData(
        @SerializedName("config")
        val configs: List<Config>?
    ) : Serializable
}
