/*
 * Wraps the top navigation properties as a Module built with ModuleType.HEADER, read and written
 * by HeaderModuleJsonAdapter.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HeaderModule(
        @Json(name = "properties") val properties: TopNavProperties?
) : Module(type = ModuleType.HEADER)
