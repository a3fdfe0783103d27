package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json

/**
 * Sealed so every module kind is known at compile time; type is set by each subclass.
 */
sealed class Module(
    @Json(name = "type") val type: ModuleType,
)
