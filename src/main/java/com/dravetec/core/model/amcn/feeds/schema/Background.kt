/*
 * Image reference with full and relative paths and pixel dimensions, all nullable. @Expose
 * includes these fields when Gson is built to skip unannotated fields.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Background(
    @Expose @SerializedName("full") val full: String?,
    @Expose @SerializedName("relative") val relative: String?,
    @Expose @SerializedName("width") val width: Int?,
    @Expose @SerializedName("height") val height: Int?
) : Serializable
