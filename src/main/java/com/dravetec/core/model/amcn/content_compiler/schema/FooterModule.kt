/*
 * Wraps the footer's properties as a Module built with ModuleType.FOOTER, and
 * HeaderModuleJsonAdapter's footer twin, FooterModuleJsonAdapter, reads and writes it.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FooterModule(
    @Json(name = "properties") val properties: FooterProperties?
) : Module(type = ModuleType.FOOTER)
