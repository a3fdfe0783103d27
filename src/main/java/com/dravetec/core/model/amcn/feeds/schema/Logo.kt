/*
 * Logo image description with full and relative strings plus width and height. Every field
 * defaults to null, so any subset may be given.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Logo(
        @SerializedName("full") val full: String? = null,
        @SerializedName("relative") val relative: String? = null,
        @SerializedName("width") val width: Int? = null,
        @SerializedName("height") val height: Int? = null) : Serializable
