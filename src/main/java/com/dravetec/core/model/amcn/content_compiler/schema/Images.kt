/*
 * Holds a single nullable image string read from the JSON key desktop.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json

data class Images(
    @Json(name = "desktop") val desktop: String?
)
