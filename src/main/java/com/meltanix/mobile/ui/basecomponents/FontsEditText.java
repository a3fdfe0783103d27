/*
 * EditText that applies a typeface named in its XML attributes, resolved through FontCache, in
 * both inflation constructors.
 */
package com.meltanix.mobile.ui.basecomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.dravetec.core.ui.fonts.FontCache;
import com.meltanix.mobile.R;

public class FontsEditText extends AppCompatEditText {

    public FontsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
    }

    public FontsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(context, attrs);
    }

    private void applyFontAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontsEditText);
        // Reads index 0 of the FontsEditText styleable as the font name and passes it to FontCache
        // to resolve the typeface.
        setTypeface(FontCache.getTypeface(a.getString(0), context));
        // The TypedArray is recycled once the value has been read.
        a.recycle();
    }
}
