/*
 * One list child, holding an optional type string and properties, each null when absent.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ListItem(
    @Json(name = "type") val type: String?,
    @Json(name = "properties") val properties: Properties?,
)
