/*
 * Top-level meta response parsed by Gson: status, success and error are read from the JSON and
 * have private setters. metaData falls back to a new EmptyPostsMetaData when the "data" key is
 * missing or null, so callers never receive null.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * [MetaResponse] defines the top level structure of the meta data json.
 */
class MetaResponse : Serializable {
    @SerializedName("data")
    private var _metaData: MetaData? = null

    val metaData: MetaData
        get() = _metaData ?: EmptyPostsMetaData()

    @SerializedName("status")
    var status: Int = 0
        private set

    @SerializedName("success")
    var isSuccess: Boolean = false
        private set

    @SerializedName("error")
    var error: String? = null
        private set
}
