/*
 * Groups the app, api and network sections of one configuration, each null when its key is
 * missing.
 */
package com.dravetec.core.model.amcn.feeds.schema.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Config(
    @SerializedName("app")
    val app: App?,

    @SerializedName("api")
    val api: Api?,

    @SerializedName("network")
    val network: Network?
) : Serializable
