/*
 * Holds a promo hero module: optional list properties and ListItem children, with
 * ModuleType.PROMO_HERO passed to Module.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PromoHero(
    @Json(name = "properties")
    val properties: ListProperties?,
    @Json(name = "children")
    val children: List<ListItem>?,
) : Module(type = ModuleType.PROMO_HERO)
