/*
 * Binds the featured hero item on the home screen. The post title goes to tvSlot1, and slots 1 and
 * 2 of the view line fill the availability view and tvSlot2. The logo URL from getShowLogoUrl
 * decides whether the title stays visible.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.text.TextUtils;
import android.view.View;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.screens.home.FeaturedViewHolder;

public class HomeScreenAdapter {

    public void setFeaturedHeroItem(FeaturedViewHolder holder, Post model, String viewLine) {
        // TextView.setText(null) shows empty text, so getText() below is non-null even without
        // meta. For example, a logo URL hides the title, while no logo and a title of Foo shows
        // it.
        holder.tvSlot1.setText(model.getMeta() != null ? model.getMeta().getAmcnFieldPostTitle() : null);
        // The title is also hidden when empty or when the post has no meta, so it takes no space.
        if (!TextUtils.isEmpty(getShowLogoUrl(model)) || holder.tvSlot1.getText().toString().isEmpty()) {
            holder.tvSlot1.setVisibility(View.GONE);
        } else {
            holder.tvSlot1.setVisibility(View.VISIBLE);
        }
        Util.setTextValue(holder.availabilityInfo, model, viewLine, "slot_1", "");
        Util.setTextValue(holder.tvSlot2, model, viewLine, "slot_2", "");
    }

    /**
     * Null-safe down the whole chain, the post included, returning an empty string when any link
     * is missing; protected, so a subclass can replace the logo lookup.
     */
    protected String getShowLogoUrl(Post model) {
        String imageUrl = "";
        if (model != null && model.getMeta() != null && model.getMeta().getAmcnFieldShowBranding() != null && model.getMeta().getAmcnFieldShowBranding().getLogo() != null &&
                model.getMeta().getAmcnFieldShowBranding().getLogo().getFull() != null) {
            imageUrl = model.getMeta().getAmcnFieldShowBranding().getLogo().getFull();
        }
        return imageUrl;
    }
}
