/*
 * A list module with optional list settings and child items, whose module type is fixed to LIST.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ListModule(
    @Json(name = "properties") val properties: ListProperties?,
    @Json(name = "children") val children: List<ListItem>?,
) : Module(type = ModuleType.LIST)
