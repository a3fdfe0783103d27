/*
 * Applies the network branding colors from the app configuration to toolbars, backgrounds, live
 * schedule rows, player overlays and search tabs. Each method reads the colors fresh from
 * AppClass.getConfig() when it is called, so later config changes show up on the next bind. Colors
 * are hex strings turned into ints with Color.parseColor or handed to Util.setTextColor. Four
 * palettes recur: the page background color for surfaces, the button color for accents and
 * headers, and the primary and tertiary text colors for body and highlight text.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.Date;

public class WetvColorsAdapter extends ColorsAdapter {

    /**
     * Paints the window's decor view, which is the root behind all activity content, so gaps that
     * no child view covers show the branding background.
     */
    @Override
    public void setScreenBackgroundColor(BaseMobileActivity activity) {
        activity.getWindow().getDecorView().setBackgroundColor(
                Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor()));
    }

    @Override
    public void setToolbarColor(Toolbar toolbar) {
        toolbar.setBackgroundColor(
                Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor()));
    }

    @Override
    public void setLiveItemHeaderColors(Date date, ViewGroup headerView, TextView itemHeader) {
        headerView.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationControlsColors().getButtonColor()));
        itemHeader.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getTertiaryTextColor()));
    }

    @Override
    public void setLiveScheduleItemColors(ViewGroup itemContent, TextView itemTitle, TextView itemSubTitle, TextView playTextView) {
        Util.setTextColor(itemSubTitle, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(itemTitle, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getTertiaryTextColor());
        Util.setTextColor(playTextView, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationControlsColors().getButtonColor());
    }

    @Override
    public void setShowTuneInTimeColor(TextView tvSlot4) {
        Util.setTextColor(tvSlot4, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getTertiaryTextColor());
    }

    @Override
    public void setShowDetailsEpisodeColors(View view) {
        Util.setTextColor(((TextView)view.findViewById(R.id.layout_content_list_item_slot_3)), AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(((TextView)view.findViewById(R.id.air_date)), AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
    }

    @Override
    public void setSignInToolbarColor(Toolbar signInToolbar) {
        signInToolbar.setBackgroundColor(
                Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor()));
    }

    @Override
    public void setWebViewNavigationToolbarColor(Toolbar toolbar) {
        toolbar.setBackgroundColor(
                Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor()));

    }

    @Override
    public void setContentDetailsSlot1TextColor(TextView slot1TextView) {
        slot1TextView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getTertiaryTextColor()));
    }

    @Override
    public void setContentDetailsSlot2TextColor(TextView slot1TextView) {
        slot1TextView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getTertiaryTextColor()));
    }

    @Override
    public void setLoadingBackground(ViewGroup loadingView, boolean isVisible) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a bad
        // background value in the config fails here.
        loadingView.setBackgroundColor(isVisible ? Color.TRANSPARENT : AppClass.getConfig() != null ? Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor()) : Color.BLACK);
    }

    @Override
    public void setShowSeasonArrowColor(TextView showContentSeasonTextview, Post mPost) {
        Drawable drawable = showContentSeasonTextview.getCompoundDrawables()[2];
        if (drawable != null) {
            int color = Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationControlsColors().getButtonColor());
            // SRC_IN keeps the drawable's alpha shape and replaces its pixels with the button
            // color, so the arrow keeps its outline.
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    public void setUpNextColors(TextView upNextTextView, TextView nextVideoTitle, TextView nextVideoButton, TextView nextVideoDescription) {
        upNextTextView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationControlsColors().getButtonColor()));
        nextVideoButton.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getTertiaryTextColor()));
        nextVideoDescription.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        nextVideoTitle.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
    }

    @Override
    public void setFullScreenPlayerInfoColors(TextView playerInfoTextView) {
        playerInfoTextView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getTertiaryTextColor()));
    }

    @Override
    public void setSearchTabColors(TextView searchTab) {
        // ColorStateList uses the first state set that matches, and the empty set matches every
        // state. It must therefore stay last, or a selected tab would also get white.
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};

        // Colors pair with the states by index: index 0 pairs with state_selected and index 1
        // pairs with the catch-all.
        int[] colors = new int[]{
                Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getTertiaryTextColor()),
                Color.WHITE
        };

        ColorStateList tabTextColor = new ColorStateList(states, colors);
        searchTab.setTextColor(tabTextColor);
    }

    @Override
    public void setSearchSelectedTabIndicatorColor(TabLayout tabLayout) {
        // The indicator uses the same tertiary color as the selected tab text, so the two match.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getTertiaryTextColor()));
    }

    @Override
    public void setSignInBackgroundColor(View background) {
        background.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor()));

    }
}
