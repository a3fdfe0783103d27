/*
 * Binds the description lines of a search result by post type. Extras show only the "slot_2" text
 * in the tv_slot3 view, at up to two lines. Episodes show "slot_3" in the holder's description and
 * "slot_2" in tv_slot3, limited to one line. Any other post type only gets the primary text color.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.view.View;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.search.SearchMobileAdapter;

public class WetvSearchScreenAdapter extends SearchScreenAdapter {

    @Override
    public void bindDescription(SearchMobileAdapter.ViewHolder holder, Post item, String layoutName) {
        CustomTextView description = holder.itemView.findViewById(R.id.tv_slot3);
        Util.setTextColor(description, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        // Matching is case-sensitive against exact strings, so any other type leaves text,
        // visibility and line limits as they were on the recycled holder.
        if (item.getPostType().equals("video_extra")) {
            holder.tvDescription.setVisibility(View.GONE);
            Util.setTextValue(description, item, layoutName, "slot_2", "");
            // With the separate description hidden, the extra gets two lines for its text.
            description.setMaxLines(2);
        } else if (item.getPostType().equals("video_episode")) {
            holder.tvDescription.setVisibility(View.VISIBLE);
            Util.setTextValue(holder.tvDescription, item, layoutName, "slot_3", "");
            Util.setTextValue(description, item, layoutName, "slot_2", "");
            // The episode shows two text views, so this one is held to a single line to keep the
            // row height in check.
            description.setMaxLines(1);
        }
    }
}
