/*
 * Describes a typeface mapped from JSON by Gson, where the postscriptName key fills fontName and
 * the size key fills fontSize.
 */
package com.dravetec.core.model.styling

import com.google.gson.annotations.SerializedName

data class Font(
    @SerializedName("family")
    val family: String,
    @SerializedName("postscriptName")
    val fontName: String,
    @SerializedName("size")
    val fontSize: Float,
    @SerializedName("weight")
    val weight: String,
    @SerializedName("stretch")
    val stretch: String
)
