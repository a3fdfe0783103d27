/*
 * Every caller shares one static map keyed by font file name. getTypeface checks the map first
 * and, on a miss, loads the file from the assets fonts folder. Only loads that succeed are stored,
 * and entries are never removed.
 */
package com.dravetec.core.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the assets' fonts folder and caches them by name.
 */
public class FontCache {

    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    private FontCache() {
    }

    public static Typeface getTypeface(String fontname, Context context) {
        Typeface typeface = typefaceCache.get(fontname);
        if (null == typeface) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontname);
            } catch (Exception e) {
                // Failures are not cached, so each later call for the same name tries to load it
                // again.
                return null;
            }
            typefaceCache.put(fontname, typeface);
        }
        return typeface;
    }
}
