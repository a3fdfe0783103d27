/*
 * Fills the featured hero card on the home screen. It takes the title from the post's meta, hides
 * that title when a show logo is available or the title is empty, fills the availability and
 * subtitle slots, and colors and fills the tune-in time view.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.home.FeaturedViewHolder;

public class WetvHomeScreenAdapter extends HomeScreenAdapter {

    @Override
    public void setFeaturedHeroItem(FeaturedViewHolder holder, Post item, String mLayoutName) {
        // With null meta the text is set to null, which a TextView stores as empty text, so the
        // empty check below then hides the view.
        holder.tvSlot1.setText(item.getMeta() != null ? item.getMeta().getAmcnFieldPostTitle() : null);
        // The logo takes precedence over the title: a non-empty logo URL hides the title even when
        // it has text, and empty text hides it with no logo.
        if (!TextUtils.isEmpty(getShowLogoUrl(item)) || holder.tvSlot1.getText().toString().isEmpty()){
            holder.tvSlot1.setVisibility(View.GONE);
        }else{
            holder.tvSlot1.setVisibility(View.VISIBLE);
        }
        Util.setTextValue(holder.availabilityInfo, item, mLayoutName, "slot_3", "");
        Util.setTextValue(holder.tvSlot2, item, mLayoutName, "slot_2", "");
        // The tune-in view is looked up by id instead of through a holder field, so the card
        // layout must contain tune_in_time.
        TextView tvSlot4 = holder.itemView.findViewById(R.id.tune_in_time);
        Util.setTextColor(tvSlot4, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextValue(tvSlot4, item, mLayoutName, "slot_4", "");
    }
}
