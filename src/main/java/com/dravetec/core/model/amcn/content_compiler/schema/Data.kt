/*
 * Sealed base for response data; each subtype carries a nullable DataType read from the JSON key
 * type.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json

sealed class Data(
    @Json(name = "type")
    val type: DataType?
)
