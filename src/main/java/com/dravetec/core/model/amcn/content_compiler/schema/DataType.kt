/*
 * Possible data types; the lowercase constant page matches the JSON text exactly.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
enum class DataType {
    page
}
