/*
 * Applies network branding colors to text views, toolbars, window backgrounds and tinted
 * drawables. Many methods read a color string from the branding section of AppClass.getConfig() at
 * call time and apply it to the view passed in. They either convert the string with
 * Color.parseColor, which throws IllegalArgumentException on an unparsable string, or hand the raw
 * string to Util.setTextColor. Colors therefore follow whatever config is loaded when a screen
 * binds. The screen-level background methods delegate to setScreenBackgroundColor, which picks the
 * window color by the interface the activity implements. No state is kept between calls, so any
 * call order works.
 */
package com.meltanix.mobile.ui.basecomponents.uiadapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.utils.MobileUtils;
import com.meltanix.mobile.ui.utils.background.BackgroundBlack;
import com.meltanix.mobile.ui.utils.background.BackgroundConfig;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.Date;

public class ColorsAdapter {
    public void setSignInBackgroundColor(View view) {
    }

    public void setUpButtonColor(Activity activity, ActionBar supportActionBar) {
    }

    public void setToolbarColor(Toolbar toolbar) {
    }

    /**
     * Delegates to setScreenBackgroundColor, so the result depends on which background interface
     * the activity implements; setContentDetailsBackgroundColor and
     * setSettingsScreenBackgroundColor below behave the same way.
     */
    public void setSignInScreenBackgroundColor(BaseMobileActivity activity) {
        setScreenBackgroundColor(activity);
    }

    public void setSignInToolbarColor(Toolbar toolbar) {
    }

    /**
     * The parsed default season item color goes through Util.removeAlphaFromColor before it is
     * set, unlike setExtrasTitleColors, which applies the same config color exactly as parsed.
     */
    public void setShowSeasonTextViewColor(TextView textView) {
        textView.setTextColor(Util.removeAlphaFromColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getDefaultSeasonItemColor())));
    }

    /**
     * For example, isWatchable true gives Color.TRANSPARENT, so whatever sits behind the root
     * shows through; false gives opaque Color.BLACK.
     */
    public void setLoadingBackground(ViewGroup rootView, boolean isWatchable) {
        int toolbarColor = isWatchable ? Color.TRANSPARENT : Color.BLACK;
        rootView.setBackgroundColor(toolbarColor);
    }

    /**
     * Uses the same page background color that setScreenBackgroundColor gives BackgroundConfig
     * activities, so the toolbar matches that window background.
     */
    public void setSettingToolbarColor(Toolbar toolbar) {
        toolbar.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationBackground().getPageBackgroundColor()));
    }

    public void setContentShowNameBackground(View view) {
        view.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationBackground().getPageBackgroundColor()));
    }

    /**
     * The drawer background comes from a text-color entry, the default nav item color, not from
     * the background section of the branding.
     */
    public void setNavigationBackgroundColor(NavigationView navigationView) {
        navigationView.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationTextColors().getDefaultNavItemColor()));
    }

    public void setScreenBackGroundColor(ViewGroup rootView) {
    }

    /**
     * All three views receive the same page background color; the toolbar is optional and a null
     * toolbar is skipped, while tvTitle and recyclerView must be non-null or the call throws a
     * NullPointerException.
     */
    public void setContentExtrasColors(TextView tvTitle, RecyclerView recyclerView, Toolbar contentDetailsToolbar) {
        recyclerView.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationBackground().getPageBackgroundColor()));
        tvTitle.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationBackground().getPageBackgroundColor()));
        if (contentDetailsToolbar != null) {
            contentDetailsToolbar.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                    getApplicationBackground().getPageBackgroundColor()));
        }
    }

    public void setExtrasTitleColors(TextView tvTitle) {
        tvTitle.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationTextColors().getDefaultSeasonItemColor()));
    }

    public void setSecondaryNavigationItemTextColor(TextView tvMenuItem) {
        tvMenuItem.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationTextColors().getSecondaryTextColor()));
    }

    public void setPrimaryNavigationItemTextColor(TextView tvMenuItem) {
        tvMenuItem.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationTextColors().getPrimaryTextColor()));
    }

    public void setSettingsTitleColor(TextView tvMenuItem) {
        tvMenuItem.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationTextColors().getPrimaryTextColor()));
    }

    public void setShowDetailsEpisodeColors(View view) {
    }

    /**
     * Passes the raw tertiary color string to Util.setTextColor instead of parsing it here, so
     * what happens with a bad or missing string depends on that helper rather than on
     * Color.parseColor.
     */
    public void setShowDetailsEpisodeSlot1Color(TextView textView) {
        Util.setTextColor(textView, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getTertiaryTextColor());
    }

    /**
     * Slot 6 here and slot 8 in the next method both take the default season item color, parsed
     * without alpha removal.
     */
    public void setShowDetailsEpisodeSlot6Color(TextView textView) {
        textView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getDefaultSeasonItemColor()));
    }

    public void setShowDetailsEpisodeSlot8Color(TextView tvSlot8) {
        tvSlot8.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getDefaultSeasonItemColor()));
    }

    /**
     * Content details slots 1 and 2 both take the primary text color, so changing that config
     * entry recolors both.
     */
    public void setContentDetailsSlot1TextColor(TextView textView) {
        textView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
    }

    public void setContentDetailsSlot2TextColor(TextView textView) {
        textView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
    }

    public void setWebViewNavigationToolbarColor(Toolbar toolbar) {
    }

    /**
     * BackgroundConfig is tested first, so an activity implementing both interfaces gets the
     * branded page color, and one implementing neither keeps its current window background. The
     * color goes on the window decor view, so it shows wherever the content views are transparent.
     */
    public void setScreenBackgroundColor(BaseMobileActivity activity) {
        if (activity instanceof BackgroundConfig) {
            activity.getWindow().getDecorView().setBackgroundColor(Color.parseColor(AppClass.getConfig().
                    getNetwork().getNetworkBranding().getApplicationBackground().getPageBackgroundColor()));
        } else if (activity instanceof BackgroundBlack) {
            int backgroundColor = activity.getResources().getColor(android.R.color.black);
            activity.getWindow().getDecorView().setBackgroundColor(backgroundColor);
        }
    }

    public void setContentDetailsBackgroundColor(BaseMobileActivity activity) {
        setScreenBackgroundColor(activity);
    }

    public void setMoviesDetailBackgroundColor(ViewGroup view) {
    }

    /**
     * The first two labels get the primary text color and the third gets the tertiary color, so
     * the argument order decides which label is colored differently.
     */
    public void setFeaturedLabelsColors(TextView tvFeatured1, TextView tvFeatured2, TextView tvFeatured3) {
        tvFeatured1.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        tvFeatured2.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        tvFeatured3.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getTertiaryTextColor()));
    }

    public void setHomeScreenSwimLaneTitle(TextView tvTitle) {
        Util.setTextColor(tvTitle, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
    }

    /**
     * The arrow is tinted with MobileUtils.getDefaultAccentColor() in SRC_IN mode, which keeps the
     * drawable's shape and alpha but replaces its color. When the text view has no drawable at
     * that position, nothing is changed.
     */
    public void setMovieGenresArrowColor(TextView tvTitle) {
        // index 2 is the right-hand compound drawable
        Drawable collectionItemArrow = tvTitle.getCompoundDrawables()[2];
        if (collectionItemArrow != null) {
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(MobileUtils.getDefaultAccentColor(), PorterDuff.Mode.SRC_IN);
            collectionItemArrow.setColorFilter(porterDuffColorFilter);
        }
    }

    /**
     * Same tint as setMovieGenresArrowColor, but the color comes from
     * MobileUtils.getAccentColor(post) rather than the default accent.
     */
    public void setShowSeasonArrowColor(TextView tvSeasonSelector, Post post) {
        Drawable showItemArrow = tvSeasonSelector.getCompoundDrawables()[2];
        if (showItemArrow != null) {
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(MobileUtils.getAccentColor(post), PorterDuff.Mode.SRC_IN);
            showItemArrow.setColorFilter(porterDuffColorFilter);
        }
    }

    public void setSettingsItemTextColor(TextView textView) {
        textView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
    }

    public void setSettingsTitleTextColor(TextView tvSettingsTitle) {
        tvSettingsTitle.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
    }

    /**
     * Same delegation as the sign-in and content-details variants; the settings screen gets no
     * color of its own here.
     */
    public void setSettingsScreenBackgroundColor(BaseMobileActivity mainActivity) {
        setScreenBackgroundColor(mainActivity);
    }

    public void setHamburgerColor(Activity activity, ActionBarDrawerToggle toggle) {
    }

    /**
     * ColorStateList uses the first state set that matches, so order matters. A selected tab
     * matches state_selected and turns white. Any other tab falls through to the empty set, which
     * matches every state, and gets the default season item color. With the empty set first, every
     * tab would get that color, selected or not.
     */
    public void setSearchTabColors(TextView textView) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                Color.WHITE,
                Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                        getApplicationTextColors().getDefaultSeasonItemColor())};
        ColorStateList list = new ColorStateList(states, colors);
        textView.setTextColor(list);
    }

    /**
     * The indicator uses the controls button color from the branding rather than a text color.
     */
    public void setSearchSelectedTabIndicatorColor(TabLayout layout) {
        layout.setSelectedTabIndicatorColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationControlsColors().getButtonColor()));
    }

    public void setSearchToolbarColor(Toolbar toolbar) {
        toolbar.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationBackground().getPageBackgroundColor()));
    }

    public void setContinueWatchingTitleTextColor(TextView tvContinueWatching) {
        Util.setTextColor(tvContinueWatching, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());

    }

    public void setAllShowsTitleTextColor(TextView textView) {
        Util.setTextColor(textView, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
    }

    public void setMoviesTitleTextColors(TextView tvTitle, TextView headerTitle) {
        Util.setTextColor(tvTitle, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(headerTitle, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
    }

    /**
     * The tertiary color has its alpha removed by Util.removeAlphaFromColor, unlike
     * setContinueWatchingItemEpisodeDetail, which passes the same config string to
     * Util.setTextColor.
     */
    public void setSearchDescriptionTextColor(TextView textView) {
        textView.setTextColor(Util.removeAlphaFromColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getTertiaryTextColor())));
    }

    public void setLiveTitleTextColor(TextView textView) {
        Util.setTextColor(textView, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
    }

    public void setLiveFullDayTextColor(TextView textView) {
        textView.setTextColor(Util.removeAlphaFromColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getDefaultSeasonItemColor())));
    }

    /**
     * Only rootView is null-checked. The three text views go through Util.setTextColor, each with
     * a different branding entry: secondary for the guide date, default season item for the
     * indicator and the URL text color for slot 2.
     */
    public void setLiveScheduleItemColors(ViewGroup rootView, TextView tvIndicator, TextView tvGuideDate, TextView tvSlot2) {
        if (rootView != null) {
            rootView.setBackgroundColor(Color.parseColor(AppClass.getConfig().getNetwork().
                    getNetworkBranding().getApplicationBackground().getPageBackgroundColor()));
        }

        Util.setTextColor(tvGuideDate, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getSecondaryTextColor());
        Util.setTextColor(tvIndicator, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getDefaultSeasonItemColor());
        Util.setTextColor(tvSlot2, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getUrlTextColor());
    }

    public void setLiveEventTimeColors(TextView textView) {
        textView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getDefaultSeasonItemColor()));
    }

    public void setUpNextColors(TextView tvSection, TextView tvWatchNow, TextView tvPrefix, TextView itemTitleText) {
        tvPrefix.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getDefaultSeasonItemColor()));
    }

    public void setContinueWatchingItemEpisodeDetail(TextView tvAmcnFieldContentTitle) {
        Util.setTextColor(tvAmcnFieldContentTitle, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getTertiaryTextColor());
    }

    public void setMoreProvidersColors(TextView tvTitle) {
        tvTitle.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getSecondaryTextColor()));
    }

    public void setFullScreenPlayerInfoColors(TextView infoTextView) {
        infoTextView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getDefaultSeasonItemColor()));
    }

    public void setSettingContentWebText(TextView textView) {
        textView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getSecondaryTextColor()));
    }

    public void setShowTuneInTimeColor(TextView tvShortDescription) {
        tvShortDescription.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getSecondaryTextColor()));
    }

    /**
     * The header background is always black. The text takes the button color when
     * DateUtils.isToday, using the device clock and default time zone, says the date is the
     * current day, and the default season item color otherwise; for example, yesterday's date
     * gives the default season item color. formattedDate must be non-null.
     */
    public void setLiveItemHeaderColors(Date formattedDate, ViewGroup headerLayout, TextView headerTextView) {
        headerLayout.setBackgroundColor(Color.BLACK);
        boolean isToday = DateUtils.isToday(formattedDate.getTime());
        if (isToday) {
            headerTextView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                    getNetworkBranding().getApplicationControlsColors().getButtonColor()));
        } else {
            headerTextView.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().
                    getNetworkBranding().getApplicationTextColors().getDefaultSeasonItemColor()));
        }
    }

    public void setShowDetailsCollapsedTitleColor(TextView tvShowCollapsedTitle) {
        Util.setTextColor(tvShowCollapsedTitle, AppClass.getConfig().getNetwork().
                getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
    }

    /**
     * Transparent lets whatever lies behind the app bar show through.
     */
    public void setContentAppBarLayoutTransparentColor(AppBarLayout appBar) {
        appBar.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Returns the parsed active season item color as an ARGB int rather than applying it;
     * getMobilePickerDefaultTextColor below returns the default season item color the same way, so
     * a caller can tell the current entry apart from the rest.
     */
    public int getMobilePickerCurrentTextColor() {
        return Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationTextColors().getActiveSeasonItemColor());
    }

    public int getMobilePickerDefaultTextColor() {
        return Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().
                getApplicationTextColors().getDefaultSeasonItemColor());
    }
}
