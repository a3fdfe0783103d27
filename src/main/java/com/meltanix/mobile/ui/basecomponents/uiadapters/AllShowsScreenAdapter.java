/*
 * Binds the two text slots of an all-shows list item and picks its poster image URL.
 * bindAllShowsItem writes slot_1 and slot_2 of the given view line into the holder through
 * Util.setTextValue. getItemImageUrl only reads the post and returns a pair for the caller to
 * load.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.content.Context;
import android.util.Pair;

import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.screens.shows.BaseShowsAdapter;

public class AllShowsScreenAdapter {

    public void bindAllShowsItem(BaseShowsAdapter.ViewHolder holder, Post model, String viewLine) {
        Util.setTextValue(holder.showName, model, viewLine, "slot_1", "");
        Util.setTextValue(holder.showSubTitle, model, viewLine, "slot_2", "");
    }

    /**
     * The first element is the full poster URL or an empty string, and the second is always
     * ImageExtentionsKt.getPosterPlaceholderUrl(); for example, a poster full URL of p.jpg gives
     * the pair (p.jpg, placeholder).
     */
    public Pair<String, String> getItemImageUrl(Context context, Post model) {
        String imageUrl = "";
        // Images, poster and image are null-checked, so a missing part leaves the URL empty.
        if (model.getImages() != null && model.getImages().getPoster() != null &&
                model.getImages().getPoster().getImage() != null &&
                model.getImages().getPoster().getImage().getFull() != null) {
            imageUrl = model.getImages().getPoster().getImage().getFull();
        }
        return new Pair<>(imageUrl, ImageExtentionsKt.getPosterPlaceholderUrl());
    }
}
