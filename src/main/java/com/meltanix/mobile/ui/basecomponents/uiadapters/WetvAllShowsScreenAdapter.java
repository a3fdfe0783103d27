/*
 * Customises how an item in the all-shows list is bound: the show name is hidden and the subtitle
 * is filled from the post's "slot_2" field.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.view.View;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.screens.shows.BaseShowsAdapter;

public class WetvAllShowsScreenAdapter extends AllShowsScreenAdapter {

    @Override
    public void bindAllShowsItem(BaseShowsAdapter.ViewHolder holder, Post item, String layoutName) {
        // The name view is hidden on every bind rather than toggled, so it stays gone for recycled
        // holders too.
        holder.showName.setVisibility(View.GONE);
        Util.setTextValue(holder.showSubTitle, item, layoutName, "slot_2", "");
    }
}
