/*
 * Models footer navigation from JSON as a flat list of Link entries plus ExtraLink groups, each
 * pairing a header with its own Link list.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class FooterProperties(
    @Json(name = "links") val links: List<Link>?,
    @Json(name = "extraLinks") val extraLinks: List<ExtraLink>?
) {
    data class Link(
        @Json(name = "id") val id: String?,
        @Json(name = "title") val title: String?,
        @Json(name = "permalink") val permalink: String?,
        @Json(name = "linkType") val linkType: String?
    )
    /**
     * Reuses Link, so grouped links carry the same fields as flat ones.
     */
    data class ExtraLink(
        @Json(name = "header") val header: String?,
        @Json(name = "innerLinks") val innerLinks: List<Link>?
    )
}
