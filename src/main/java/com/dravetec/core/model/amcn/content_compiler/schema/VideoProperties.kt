/*
 * Describes a video player block read from JSON: its content type, its type and the current video
 * as CardData, each of which may be absent.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class VideoProperties(
        @Json(name = "contentType") val contentType: String?,
        @Json(name = "type") val type: String?,
        @Json(name = "currentVideo") val currentVideo: CardData?
)
