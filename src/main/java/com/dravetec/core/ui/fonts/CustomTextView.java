/*
 * A text view that applies a font named in XML and forces the text to a fixed case on each
 * setText. It can also swap to another font and toggle underlining when focus changes.
 * applyAttributes reads the attributes, sets the font, and validates textCase, throwing on an
 * unknown value. It then sets the current text again so the case also reaches text the superclass
 * constructor set. Fonts come from FontCache, and focus handling depends on fontFamily and
 * focusedFont staying as read from XML.
 */
package com.dravetec.core.ui.fonts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.dravetec.common.R;

/**
 *
 * Sample Custom TextView, use namespace: xmlns:custom="http://schemas.android.com/apk/res-auto"
 *
 * Supported xml attributes:
 *
 * <attr name="fontFamily" format="string" />
 * <attr name="textCase" format="string" />
 * <attr name="focusedFont" format="string" />
 * <attr name="drawUnderlineOnFocusChange" format="boolean" />
 *
 * Custom font set from xml:
 * custom:fontFamily="@string/general_bold"
 *
 * styles.xml --> <item name="fontFamily">@string/general_regular</item>
 *
 * Manually set:
 * setCustomFont("BentonSans-Light.otf");
 */

public class CustomTextView extends AppCompatTextView {

    /**
     * Change case of text
     */
    public @interface Case {

        /**
         * These are the only values validateTextCase accepts, compared exactly and with case
         * mattering, so "Upper" throws.
         */
        String DEFAULT = "default";
        String LOWER = "lower";
        String UPPER = "upper";
    }

    /**
     * Java runs this initializer only after the superclass constructor returns. Any setText the
     * superclass makes during construction therefore sees textCase as null.
     */
    private String textCase = Case.DEFAULT;
    private String fontFamily;
    private String focusedFont;
    /**
     * Stays false unless the attribute is present.
     */
    private boolean underlineOnFocus;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    /**
     * ColorStateList uses the first state spec that matches. EMPTY_STATE_SET matches every state,
     * so it must come after the selected entry, or the selected color would never be used.
     */
    public static ColorStateList createColorStateList(int defaultColor, int selectedColor) {
        int[][] states = new int[][]{
                SELECTED_STATE_SET, // selected
                EMPTY_STATE_SET  // default
        };
        int[] colors = new int[]{
                selectedColor,
                defaultColor
        };
        return new ColorStateList(states, colors);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);

        // Fonts
        fontFamily = styledAttrs.getString(R.styleable.CustomTextView_fontFamily);
        if (styledAttrs.hasValue(R.styleable.CustomTextView_focusedFont)) {
            // If this stays null, onFocusChanged never swaps fonts.
            focusedFont = styledAttrs.getString(R.styleable.CustomTextView_focusedFont);
        }
        if (styledAttrs.hasValue(R.styleable.CustomTextView_drawUnderlineOnFocusChange)) {
            underlineOnFocus = styledAttrs.getBoolean(R.styleable.CustomTextView_drawUnderlineOnFocusChange, false);
        }

        setCustomFont(fontFamily);

        String textCaseParam = styledAttrs.getString(R.styleable.CustomTextView_textCase);
        // An unknown textCase value throws, so inflating the view fails.
        textCase = validateTextCase(textCaseParam);

        // Needed to apply textCase if custom view is using android:text
        setText(getText());
        styledAttrs.recycle();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (underlineOnFocus) {
            if (hasFocus()) {
                // OR sets the underline bit and AND-NOT clears it, leaving the other paint flags
                // as they were.
                setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                setPaintFlags(getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            }
        }
        if (!TextUtils.isEmpty(focusedFont)) {
            // Swaps fonts only when the two names differ. Focus gets focusedFont, and losing focus
            // returns to fontFamily.
            if (!focusedFont.equals(fontFamily)) {
                setCustomFont(focused ? focusedFont : fontFamily);
            }
        }
    }

    public void setCustomFont(String asset) {
        setTypeface(FontCache.getTypeface(asset, getContext()));
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The null check covers setText calls made from the superclass constructor, before
        // textCase is initialised. Empty text is passed through unchanged.
        if (textCase != null && !TextUtils.isEmpty(text)) {
            if (textCase.equals(Case.LOWER)) {
                text = text.toString().toLowerCase();
            } else if (textCase.equals(Case.UPPER)) {
                // toUpperCase and toLowerCase use the default locale. With textCase "upper", "Live
                // TV" becomes "LIVE TV".
                text = text.toString().toUpperCase();
            }
        }
        super.setText(text, type);
    }

    public void setText(String text, String textCase) {
        // Stored without validateTextCase, so an unknown value or null does not throw; it only
        // leaves the text's case unchanged.
        this.textCase = textCase;
        setText(text);
    }

    private String validateTextCase(String textCase) {
        // A missing attribute maps to default, meaning no case change.
        if (textCase == null) {
            return Case.DEFAULT;
        } else if (textCase.equals(Case.UPPER) || textCase.equals(Case.LOWER) || textCase.equals(Case.DEFAULT)) {
            return textCase;
        }
        throw new RuntimeException("CustomTextView attr textCase should be one of the following: " + Case.DEFAULT + ", " + Case.LOWER + ", " + Case.UPPER);
    }

    public void setTextCase(String textCase) {
        // Affects only later setText calls; the text already shown keeps its case.
        this.textCase = validateTextCase(textCase);
    }
}
