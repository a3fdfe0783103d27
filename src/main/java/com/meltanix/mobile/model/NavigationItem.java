/*
 * Maps a feed Post to the screen it opens, either a fragment class or an activity class, chosen
 * once in the constructor from the post's meta post name and kept for the item's lifetime. The two
 * switches share no names, so at most one of the two classes is non-null. A name that neither
 * switch matches leaves both null. Activity choices split into tablet and phone variants, and the
 * home fragment depends on the channel configuration, so both of these checks happen only at
 * construction time.
 */
package com.meltanix.mobile.model;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.models.BaseNavigationItem;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.screens.comedy_crib.ComedyCribMobileFragment;
import com.meltanix.mobile.ui.screens.downloads.DownloadedSeasonMobileActivity;
import com.meltanix.mobile.ui.screens.downloads.DownloadsMobileFragment;
import com.meltanix.mobile.ui.screens.home.HomeMobileFragment;
import com.meltanix.mobile.ui.screens.home.HomeTabbedMobileFragment;
import com.meltanix.mobile.ui.screens.landing_page.view.LandingPageMobileActivity;
import com.meltanix.mobile.ui.screens.landing_page.view.LandingPageTabletActivity;
import com.meltanix.mobile.ui.screens.live.LiveMobileFragment;
import com.meltanix.mobile.ui.screens.movies.MoviesMobileFragment;
import com.meltanix.mobile.ui.screens.premiere.PremierInfoMobileActivity;
import com.meltanix.mobile.ui.screens.premiere.PremierInfoTabletActivity;
import com.meltanix.mobile.ui.screens.recently.ContinueWatchingMobileFragment;
import com.meltanix.mobile.ui.screens.settings.list.SettingsMobileActivity;
import com.meltanix.mobile.ui.screens.settings.list.SettingsTabletActivity;
import com.meltanix.mobile.ui.screens.settings.need_help.NeedHelpMobileActivity;
import com.meltanix.mobile.ui.screens.settings.need_help.NeedHelpTabletActivity;
import com.meltanix.mobile.ui.screens.shorts.ShortsMobileFragment;
import com.meltanix.mobile.ui.screens.shows.AllShowsMobileFragment;
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity;
import com.meltanix.mobile.ui.screens.signin.SignInTabletActivity;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationTabletActivity;

import java.io.Serializable;

public class NavigationItem extends BaseNavigationItem implements Serializable {

    /**
     * Screen to show inside a host, or null when the post name is not a fragment screen.
     */
    private Class fragmentClass;
    /**
     * Screen to start as its own activity, or null when the post name is not an activity screen.
     */
    private Class activityClass;

    /**
     * The base class receives the post first. A null meta or post name makes the switches below
     * throw, because a switch on a null String raises NullPointerException.
     */
    public NavigationItem(Post post) {
        super(post);

        activityClass = resolveActivityClass(post);
        fragmentClass = resolveFragmentClass(post);
    }

    @Override
    public Class getFragmentClass() {
        return fragmentClass;
    }

    private Class resolveFragmentClass(Post post) {
        switch (post.getMeta().getAmcnFieldPostName()) {
            case "shows":
                return AllShowsMobileFragment.class;
            case "movies":
                return MoviesMobileFragment.class;
            case "home":
                // This setting is read at construction, so a later change to the tabbed-home
                // setting does not affect items already built.
                return AppClass.getChannelConfiguration().shouldUseTabbedHomePage() ? HomeTabbedMobileFragment.class :HomeMobileFragment.class;
            case "shorts":
                return ShortsMobileFragment.class;
            case "live_tv":
                return LiveMobileFragment.class;
            case "recently_watched":
                return ContinueWatchingMobileFragment.class;
            case "downloads":
                return DownloadsMobileFragment.class;
            case "comedy_crib":
                return ComedyCribMobileFragment.class;
        }

        return null;
    }

    private Class resolveActivityClass(Post post) {
        switch (post.getMeta().getAmcnFieldPostName()) {
            case "settings":
            case "account":
                // Both names open the same settings list; for example "account" on a tablet gives
                // SettingsTabletActivity.
                return MobileAppClass.Companion.isTablet() ? SettingsTabletActivity.class : SettingsMobileActivity.class;
            case "need_help":
                return MobileAppClass.Companion.isTablet() ? NeedHelpTabletActivity.class : NeedHelpMobileActivity.class;
            case "sign_out":
                return MobileAppClass.Companion.isTablet() ? SignInTabletActivity.class : SignInMobileActivity.class;
            case "premiere":
                return MobileAppClass.Companion.isTablet() ? PremierInfoTabletActivity.class : PremierInfoMobileActivity.class;
            case "schedule":
                return MobileAppClass.Companion.isTablet() ? WebViewNavigationTabletActivity.class : WebViewNavigationMobileActivity.class;
            case "watch_ad_free":
                return MobileAppClass.Companion.isTablet() ? LandingPageTabletActivity.class : LandingPageMobileActivity.class;
        }

        return null;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    /**
     * A post named "downloads" sets fragmentClass to DownloadsMobileFragment, so this returns true
     * even though activityClass is null.
     */
    public boolean isOfflineScreen() {
        return DownloadedSeasonMobileActivity.class.equals(activityClass) || DownloadsMobileFragment.class.equals(fragmentClass);
    }
}
