/*
 * Describes one named text style mapped from JSON by Gson, with a fallback value for every
 * property. Because every parameter has a default, Kotlin also generates a no-argument
 * constructor, so Gson can build the object with defaults and then overwrite only the keys present
 * in the JSON.
 */
package com.dravetec.core.model.styling

import com.google.gson.annotations.SerializedName

data class FontStyle(
    @SerializedName("name")
    val styleName: String = DEFAULT_STYLE_NAME,
    @SerializedName("lineHeight")
    val lineHeight: Float = DEFAULT_LINE_HEIGHT,
    @SerializedName("textTransform")
    val case: String = DEFAULT_TEXT_CASE,
    @SerializedName("scale")
    val scale: Float = DEFAULT_TEXT_SCALE,
    @SerializedName("color")
    val fontColor: Color = DEFAULT_TEXT_COLOR,
    @SerializedName("font")
    val font: Font = DEFAULT_FONT,
    @SerializedName("letter_spacing")
    val letterSpacing: Int = DEFAULT_LETTER_SPACING
) {
    companion object {
        const val DEFAULT_STYLE_NAME = "default"
        const val DEFAULT_LINE_HEIGHT = 12f
        const val DEFAULT_TEXT_CASE = "normal"
        const val DEFAULT_TEXT_SCALE = 12f
        const val DEFAULT_FONT_FAMILY = "Unitext"
        const val DEFAULT_FONT_NAME = "Unitext-Light"
        const val DEFAULT_FONT_WEIGHT = "200"
        const val DEFAULT_FONT_STRETCH = "normal"
        const val DEFAULT_FONT_SIZE = 36f
        const val DEFAULT_LETTER_SPACING = 0
        /**
         * Default text color is white, stated both as hex and as channel values.
         */
        val DEFAULT_TEXT_COLOR = Color(
            hex = "#ffffff",
            red = 255,
            green = 255,
            blue = 255,
            alpha = 1
        )
        /**
         * Built from the DEFAULT_FONT_* constants above, so editing those constants changes this
         * default font.
         */
        val DEFAULT_FONT = Font(
            family = DEFAULT_FONT_FAMILY,
            fontName = DEFAULT_FONT_NAME,
            fontSize = DEFAULT_FONT_SIZE,
            weight = DEFAULT_FONT_WEIGHT,
            stretch = DEFAULT_FONT_STRETCH
        )
    }
}
