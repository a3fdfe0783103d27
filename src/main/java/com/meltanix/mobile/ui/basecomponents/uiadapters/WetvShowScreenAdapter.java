/*
 * Binds extra fields onto show screen rows. Episode rows get their description from "slot_3" and
 * their air date from "slot_7". Extras rows get a "slot_3" description drawn in the primary
 * branding text color.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.view.View;
import android.widget.TextView;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;

public class WetvShowScreenAdapter extends ShowScreenAdapter {

    @Override
    public void bindAdditionalEpisodeInfo(View parent, Post item, String layoutName) {
        // The parent must contain layout_content_list_item_slot_3 and air_date. These are the same
        // ids that WetvColorsAdapter.setShowDetailsEpisodeColors recolors.
        final TextView episodeDescription = parent.findViewById(R.id.layout_content_list_item_slot_3);
        Util.setTextValue(episodeDescription, item, layoutName, "slot_3", "");

        final TextView episodedDate = parent.findViewById(R.id.air_date);
        Util.setTextValue(episodedDate, item, layoutName, "slot_7", "");
    }

    @Override
    public void bindAdditionalExtrasInfo(View parent, Post item, String layoutName) {
        TextView description = parent.findViewById(R.id.trailer_description);
        Util.setTextValue(description, item, layoutName, "slot_3", "");
        // Here the color is applied after the text, the reverse of the order used in
        // WetvContentDetailsScreenAdapter; the result on screen is the same.
        Util.setTextColor(description, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
    }
}
