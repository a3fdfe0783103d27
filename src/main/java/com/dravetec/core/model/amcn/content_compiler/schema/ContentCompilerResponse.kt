/*
 * Top-level response carrying the page data plus a numeric status, a success flag and error text,
 * all nullable.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ContentCompilerResponse(
    @Json(name = "data")
    val data: Data?,
    @Json(name = "status")
    val status: Int?,
    @Json(name = "success")
    val success: Boolean?,
    @Json(name = "error")
    val error: String?
)
