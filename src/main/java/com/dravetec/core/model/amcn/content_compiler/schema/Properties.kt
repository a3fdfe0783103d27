/*
 * Holds an item's contentType, type and card data, with code generation turned off. The companion
 * object names two contentType strings to compare against.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class Properties(
    @Json(name = "contentType")
    val contentType: String?,
    @Json(name = "type")
    val type: String?,
    @Json(name = "cardData")
    val cardData: CardData?,
) {
    /**
     * These constants are plain vals, not const, so they are read through the companion object.
     */
    companion object {
        val CONTENT_TYPE_VIDEO_MOVIE = "video_movie"
        val CONTENT_TYPE_VIDEO_EXTRA = "video_extra"
    }
}
