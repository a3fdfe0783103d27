/*
 * Lists seasons in the picker. Each row shows the slot_1 text as the name and the slot_2 text as
 * the subtitle, and a row counts as current when its slot_1 text equals the selected season's,
 * ignoring case.
 */
package com.meltanix.mobile.ui.screens.show;

import android.view.View;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.basecomponents.overlay.BaseMobilePickerAdapter;

import java.util.List;

public class SeasonsMobileAdapter extends BaseMobilePickerAdapter<Post> {

    /**
     * The key is passed to the base picker adapter and is the layout key used for the slot lookups
     * below.
     */
    public SeasonsMobileAdapter(List<Post> seasons, Post selectedSeason, String boy_key, BaseMobilePickerAdapter.OnItemClickListener<Post> listener) {
        super(seasons, selectedSeason, boy_key, listener);
    }

    @Override
    public void bindInfo(ViewHolder holder, Post season) {
        Util.setTextValue(holder.name, season, itemKey, "slot_1", "");
        // Season subtitle is hidden for the "sundance-film-festival" show; getMeta() being null
        // throws here, while a null show name does not match.
        if(!"sundance-film-festival".equals(season.getMeta().getAmcnFieldRelationShowName()))
            Util.setTextValue(holder.info, season, itemKey, "slot_2", "");
        else
            holder.info.setVisibility(View.GONE);
    }

    @Override
    public boolean isCurrentItem(Post item) {
        // The match ignores case, so seasons named "Season 1" and "season 1" would both be marked
        // as current.
        return Util.getTextValue(selectedItem, itemKey, "slot_1").equalsIgnoreCase((Util.getTextValue(item, itemKey, "slot_1")));
    }

}
