/*
 * Adapter for the all-shows grid. On each bind it gives the show name the configured primary color
 * and the subtitle the tertiary color, with alpha removed by Util. It then hands the holder to the
 * provider's all-shows screen adapter to fill its content.
 */
package com.meltanix.mobile.ui.screens.shows;

import android.graphics.Color;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.uiadapters.AllShowsScreenAdapter;

import java.util.ArrayList;

public class AllShowsAdapter extends BaseShowsAdapter{

    private final AllShowsScreenAdapter screenAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideAllShowsScreenAdapter();

    public AllShowsAdapter(ArrayList<Post> shows, ShowClickListener listener) {
        super(shows, listener);
    }

    @Override
    protected void bindShowItem(ViewHolder holder, Post post, String layoutKey) {
        // The colors are reapplied on every bind because holders are recycled between items.
        holder.showName.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        holder.showSubTitle.setTextColor(Util.removeAlphaFromColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getTertiaryTextColor())));
        screenAdapter.bindAllShowsItem(holder, post, layoutKey);
    }
}
