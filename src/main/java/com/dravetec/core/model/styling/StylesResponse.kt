/*
 * Top-level styles payload that pairs the font style list with components, a map from each key to
 * a nullable map of string pairs.
 */
package com.dravetec.core.model.styling

import com.google.gson.annotations.SerializedName

data class StylesResponse(
    @SerializedName("font_styles")
    val fontStyles: List<FontStyle>,
    @SerializedName("components")
    val components: Map<String, Map<String,String>?>
)
