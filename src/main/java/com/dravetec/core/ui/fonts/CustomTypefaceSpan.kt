package com.dravetec.core.ui.fonts

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {

    /**
     * Updates the text paint object.
     *
     * param tp the text paint object
     */
    override fun updateDrawState(tp: TextPaint?) {
        tp?.typeface = typeface
    }

    /**
     * Updates the measure state of the paint object.
     *
     * param textPaint the text paint object
     */
    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.typeface = typeface
    }
}
