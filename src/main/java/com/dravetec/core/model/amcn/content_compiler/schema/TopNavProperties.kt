/*
 * Holds the top navigation list read from JSON with Moshi; each entry has a name, title, permalink
 * and link type, and any of them may be null.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set to false, no adapter is code-generated for this class.
 */
@JsonClass(generateAdapter = false)
data class TopNavProperties(
        @Json(name = "topNav") val topNav: List<TopNav>?
) {
    data class TopNav(
            @Json(name = "name") val name: String?,
            @Json(name = "title") val title: String?,
            @Json(name = "permalink") val permalink: String?,
            @Json(name = "linkType") val linkType: String?
    )
}
