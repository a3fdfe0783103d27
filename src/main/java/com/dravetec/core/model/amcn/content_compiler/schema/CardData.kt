/*
 * Holds one card's images, text and meta, and reduces the loosely typed images value to one
 * string: a plain string is returned as-is, a map gives its desktop entry or else its default
 * entry when that entry is a string, and anything else, null included, gives an empty string.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * No adapter is code-generated for this class, so Moshi must get one elsewhere.
 */
@JsonClass(generateAdapter = false)
data class CardData(
    @Json(name = "images")
    val images: Any? = null,

    @Json(name = "text")
    val text: Text?,

    @Json(name = "meta")
    val meta: Meta?
) {

    // For a map of images, the desktop one wins over the default one.
    fun getImages(): String =
        when(images){
            is String -> images
            is Map<*, *> -> (images["desktop"] as? String) ?: ((this.images["default"] as? String) ?: "")
            else -> ""
        }

    companion object {
        val CARD_TYPE_EYE_BROW = "eyebrow-card"
        val CARD_TYPE_TITLE = "title-card"
    }
}
