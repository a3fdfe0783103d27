/*
 * Applies font styles from a StyleProvider to CustomTextView text and builds underline selector
 * backgrounds for plain views. A style is found either directly by name or by first mapping a
 * component and view name to a style name. When no mapping exists, nothing is applied. Both text
 * and underline take their colour from the hex string when it is non-empty and otherwise from the
 * red, green and blue fields.
 */
package com.meltanix.mobile.styling

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.Shape
import android.view.View

import com.dravetec.core.model.styling.FontStyle
import com.dravetec.core.styling.StyleProvider
import com.dravetec.core.styling.StylingManager
import com.dravetec.core.ui.fonts.CustomTextView

class MobileStylingManager (private val styleProvider: StyleProvider) : StylingManager {

    /**
     * base style for single Text
     */
    override fun applyStyle(view: CustomTextView, style: String) {
        applyTextStyle(view, styleProvider.getStyle(style))
    }

    /**
     * apply style for single view
     */
    override fun applyStyle(view: CustomTextView, component:String, viewName: String) {
        findFontStyle(component, viewName)?.let { fontStyle ->
            applyTextStyle(view, fontStyle)
        }
    }

    /**
     * apply style for selected view
     */
    override fun applySelector(view: View, component: String, viewName: String) {
        findFontStyle(component, viewName)?.let { fontStyle ->
            applySelectorStyle(view, fontStyle)
        }
    }

    /**
     * Returns null when the provider has no style name for this component and view pair. Callers
     * then skip styling entirely.
     */
    private fun findFontStyle(component: String, viewName: String): FontStyle? {
        styleProvider.getStyleNameForView(component, viewName)?.let { decodedStyleId ->
            return styleProvider.getStyle(decodedStyleId)
        }
        return null
    }

    private fun applyTextStyle(view: CustomTextView, style: FontStyle?) {
        // An empty hex string selects the RGB fields. The double-bang requires style, fontColor
        // and hex to be non-null here.
        if (style?.fontColor?.hex?.isEmpty()!!) {
            style.fontColor?.let{ styleColor ->
                view.setTextColor(Color.rgb(styleColor.red!!, styleColor.green!!, styleColor.blue!!))
            }
        } else {
            // Color.parseColor expects "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for anything else.
            val color = style?.fontColor?.hex
            view.setTextColor(Color.parseColor(color))
        }

        // The textSize setter takes sp units. The font file name gets ".otf" appended, so a
        // fontName of "Title" loads "Title.otf".
        style?.font!!.also { font ->
            view.textSize = font.fontSize
            view.setCustomFont("${font.fontName}.otf")
        }

        // Only the exact value "upper" enables all caps. Any other value, including null, turns it
        // off.
        view.isAllCaps = style?.case == "upper"
    }

    private fun applySelectorStyle(view: View, style: FontStyle) {
        // The style's lineHeight is used as the underline's stroke width.
        val underlineShape = createColorShape(
            style.lineHeight,
            style.fontColor?.hex?.takeIf { it.isNotEmpty() }?.let { Color.parseColor(it) }
                ?: Color.rgb(style.fontColor?.red!!, style.fontColor?.green!!, style.fontColor?.blue!!)
        )
        // StateListDrawable uses the first state that matches, in the order added. The empty state
        // matches everything, so it must stay last or it would hide the underline states.
        val selectorStateList = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_focused), underlineShape)
            addState(intArrayOf(android.R.attr.state_hovered), underlineShape)
            addState(intArrayOf(android.R.attr.state_pressed), underlineShape)
            addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
        }
        view.background = selectorStateList
    }

    private fun createColorShape(strokeWidth: Float, color: Int): ShapeDrawable {
        return ShapeDrawable(object : Shape() {
            override fun draw(canvas: Canvas, paint: Paint) {
                // Insets the line by half the stroke so its full thickness stays inside the
                // bounds. With height 40 and stroke 4, it is drawn at y=38 and covers 36 to 40.
                val y = height - paint.strokeWidth / 2
                canvas.drawLine(0f, y, width, y, paint)
            }
        }).apply {
            paint.color = color
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
        }
    }
}
