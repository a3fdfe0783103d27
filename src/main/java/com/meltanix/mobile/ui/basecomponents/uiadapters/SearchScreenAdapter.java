/*
 * Picks the slot that fills a search result's description by post type: video_extra uses slot_2,
 * video_episode uses slot_3, and any other type leaves the description view untouched.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.screens.search.SearchMobileAdapter;

public class SearchScreenAdapter {

    public void bindDescription(SearchMobileAdapter.ViewHolder holder, Post model, String viewLine) {
        if (model.getPostType().equals("video_extra")) {
            Util.setTextValue(holder.tvDescription, model, viewLine, "slot_2", "");
        }
        if (model.getPostType().equals("video_episode")) {
            Util.setTextValue(holder.tvDescription, model, viewLine, "slot_3", "");
        }
    }
}
