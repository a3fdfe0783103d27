/*
 * Draws text cut to fit maxLines that ends with a configurable, separately colored ellipsis. The
 * ellipsis text and color come from styled attributes, and setText records each text that is set
 * so onMeasure can shorten it. After each measure pass with a layout, onMeasure ellipsizes the
 * recorded text. While the layout still shows more than maxLines, it drops one character, sets the
 * text plus the colored ellipsis span, and measures again.
 */
package com.dravetec.core.ui

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.ColorInt
import com.dravetec.common.R
import com.dravetec.core.ui.fonts.CustomTextView

class EllipsizedCustomTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    CustomTextView(context, attrs, defStyleAttr) {

    private lateinit var originalText: CharSequence
    private val ellipsis: CharSequence

    @ColorInt
    private var ellipsisColor: Int = currentTextColor
    /**
     * Built once in init from the ellipsis text and reused; updateEllipsisColor sets a new color
     * span on it.
     */
    private val ellipsisSpan: SpannableString
    private val ellipsisBuilder = SpannableStringBuilder()

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EllipsizedCustomTextView)

        // Falls back to the single Unicode ellipsis character when the attribute is unset.
        ellipsis = typedArray.getText(R.styleable.EllipsizedCustomTextView_ellipsis) ?: "\u2026"

        ellipsisSpan = SpannableString(ellipsis)
        // Must run after ellipsisSpan is assigned, because updateEllipsisColor sets a span on it.
        setEllipsisColor(typedArray.getColor(R.styleable.EllipsizedCustomTextView_ellipsisColor, currentTextColor))

        typedArray.recycle()
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        super.setText(text, type)
        originalText = text
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (layout != null) {

            val ellipsisWidth = paint.measureText(ellipsis.toString())
            // Width budget for the whole text across all lines, e.g. width 300 px, maxLines 2 and
            // ellipsis 12 px give 588 px.
            val trunkatedTextWidth = measuredWidth * maxLines - ellipsisWidth

            val text = TextUtils.ellipsize(
                originalText,
                paint,
                trunkatedTextWidth,
                TextUtils.TruncateAt.END
            ).trimEnd(*charArrayOf())
            originalText = text.toString()
            if (layout.lineCount > maxLines) {
                if (!TextUtils.isEmpty(originalText)) {
                    originalText = originalText.substring(0, originalText.length - 1)
                    ellipsisBuilder.clear()
                    setText(ellipsisBuilder.append(originalText).append(ellipsisSpan))
                    // Measuring again runs onMeasure on the shorter text, so one character goes
                    // per pass until the line count fits.
                    measure(widthMeasureSpec, heightMeasureSpec)
                }
            }
        }
    }

    /**
     * Change ellipsis color
     */
    fun setEllipsisColor(@ColorInt ellipsisColor: Int) {
        this.ellipsisColor = ellipsisColor
        updateEllipsisColor()
        invalidate()
        requestLayout()
    }

    fun updateEllipsisColor() {
        ellipsisSpan.setSpan(ForegroundColorSpan(this.ellipsisColor), 0, ellipsis.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
