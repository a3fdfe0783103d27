/*
 * A detail module holding only optional properties, converted by DetailModuleJsonAdapter.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DetailModule(
    @Json(name = "properties")
    val properties: Properties?
) : Module(type = ModuleType.DETAIL)
