/*
 * The settings of a list module: an optional title, column count and mode, each null when absent.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ListProperties(
    @Json(name = "title") val title: String?,
    @Json(name = "columns") val columns: Int?,
    @Json(name = "mode") val mode: String?,
)
