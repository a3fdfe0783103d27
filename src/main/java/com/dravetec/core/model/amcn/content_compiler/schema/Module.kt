package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json

/**
 * Sealed so every module kind is known at compile time; moduleType is set by each subclass.
 */
sealed class Module(
    @Json(name = "type") val moduleType: ModuleType,
)
