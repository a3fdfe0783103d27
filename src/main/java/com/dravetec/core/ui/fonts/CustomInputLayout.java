/*
 * A TextInputLayout that reads a fontFamily attribute and applies the typeface FontCache loads for
 * that name. Each constructor sends its attributes through applyAttributes, and the one-argument
 * constructor passes null.
 */
package com.dravetec.core.ui.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dravetec.core.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Custom TextInputLayout, context.obtainStyledAttributes(attrs, R.styleable.CustomInputLayout);
 */

public class CustomInputLayout extends TextInputLayout {

    public CustomInputLayout(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public CustomInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomInputLayout);
        // Fonts
        String fontFamily = styledAttrs.getString(R.styleable.CustomInputLayout_fontFamily);
        setTypeface(FontCache.getTypeface(fontFamily, context));
        // The TypedArray must not be read after recycle, so the font name is read and applied
        // first.
        styledAttrs.recycle();
    }
}
