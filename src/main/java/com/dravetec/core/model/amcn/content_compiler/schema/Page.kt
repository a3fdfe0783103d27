/*
 * Describes a page as Moshi reads it: the JSON key "properties" fills display and "children" fills
 * modules, with every field nullable and the Data base set to DataType.page.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Page(
    @Json(name = "url")
    val url: String?,
    @Json(name = "properties")
    val display: Display?,
    @Json(name = "children")
    val modules: List<Module>?,
    @Json(name = "schemaType")
    val schemaType: String?
) : Data(type = DataType.page)
