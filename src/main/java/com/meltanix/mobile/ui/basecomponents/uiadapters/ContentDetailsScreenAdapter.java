/*
 * Fills content-details text views from a post by delegating to Util.setTextValue with a view line
 * and a slot key. The filling methods differ only in which slot they use and what default text
 * they pass.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.utils.Util;

public class ContentDetailsScreenAdapter {

    /**
     * The caller picks the slot, but the default text is fixed to an empty string, whereas
     * setMoviesTextValueSecondSlot lets the caller supply the default.
     */
    public void setMovieNameTextValue(CustomTextView textView, Post model, String viewLine, String slot) {
        Util.setTextValue(textView, model, viewLine, slot, "");
    }

    public void setMovieTitle(Context context, CustomTextView customTextView, ViewGroup screenRootView) {

    }

    public void setBrandingBackground(Context context, AmcnFieldShowBranding amcnFieldShowBranding, View screenRootView) {

    }

    /**
     * The extra's title always comes from slot_1 of the given view line.
     */
    public void bindExtraTitle(TextView textView, Post model, String viewLine) {
        Util.setTextValue(textView, model, viewLine, "slot_1", "");
    }

    public void setMoviesTextValueSecondSlot(TextView textView, Post model, String viewLine, String slot, String defaultText) {
        Util.setTextValue(textView, model, viewLine, slot, defaultText);
    }

    public void bindAdditionalExtrasInfo(View rootView, Post model, String viewLine) {
    }
}
