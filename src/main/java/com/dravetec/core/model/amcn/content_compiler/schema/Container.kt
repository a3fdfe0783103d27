/*
 * Describes a container module with optional list properties and an optional list of child items,
 * mapped by ContainerJsonAdapter.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Container(
    @Json(name = "properties")
    val properties: ListProperties?,

    @Json(name = "children")
    val children: List<ListItem>?
) : Module(type = ModuleType.CONTAINER)
