/*
 * Turns a post and a type string into the Intent that opens its screen. The one- and two-argument
 * forms both end in the three-argument form. That form maps the type string to a local numeric
 * code, then maps the code to a target activity, with tablet variants for the show and settings
 * screens. Each returned Intent carries the post under SELECTED_POST and, when present, the
 * argument Bundle under ADDITIONAL_EXTRAS. Unknown types produce null.
 */
package com.meltanix.mobile.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.screens.content_detail.ContentDetailMobileActivity;
import com.meltanix.mobile.ui.screens.extras.ExtrasMobileActivity;
import com.meltanix.mobile.ui.screens.home.HomeMobileActivity;
import com.meltanix.mobile.ui.screens.live.LiveMobileFragment;
import com.meltanix.mobile.ui.screens.movies.MoviesMobileFragment;
import com.meltanix.mobile.ui.screens.playback.ScreenPlaybackMobileActivity;
import com.meltanix.mobile.ui.screens.settings.item.SettingMobileContentActivity;
import com.meltanix.mobile.ui.screens.settings.item.SettingTabletContentActivity;
import com.meltanix.mobile.ui.screens.settings.list.SettingsMobileActivity;
import com.meltanix.mobile.ui.screens.settings.list.SettingsTabletActivity;
import com.meltanix.mobile.ui.screens.shorts.ShortsMobileFragment;
import com.meltanix.mobile.ui.screens.show.ShowMobileActivity;
import com.meltanix.mobile.ui.screens.show.ShowTabletActivity;
import com.meltanix.mobile.ui.screens.shows.AllShowsMobileFragment;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity;

public class NavigationHelperImpl implements NavigationHelper {

    /**
     * Takes the type from the post itself, so the post must not be null here.
     */
    @Override
    public Intent getIntentForPost(Post post) {
        return getIntentForPost(post, post.getPostType(), null);
    }


    /**
     * Lets the caller override the post's own type, for example to open a post as a season.
     */
    @Override
    public Intent getIntentForPost(Post post, String postType) {
        return getIntentForPost(post, postType, null);
    }


    @Override
    public Intent getIntentForPost(Post post, String postType, Bundle args) {
        final AppClass appClass = MobileAppClass.get();
        Intent intent = null;
        // These codes exist only inside this method; their values just have to be distinct so the
        // second switch can tell them apart.
        final int POST_TYPE_SHOW = 0,
                POST_TYPE_SEASON = 1,
                POST_TYPE_EPISODE_MORE_DETAILS = 2,
                POST_TYPE_MOVIE_CONTENT = 3,
                POST_TYPE_EPISODE_CONTENT = 4,
                POST_TYPE_EPISODE_TRAVEL = 5,
                POST_TYPE_EPISODE_KILO = 6,
                POST_TYPE_EXTRA = 7,
                POST_TYPE_ABOUT_NIELSEN = 8,
                POST_TYPE_LIVE_CHANNEL = 9,
                POST_TYPE_SCHEDULE = 10,
                POST_TYPE_SHORTS = 11,
                POST_TYPE_ALL_SHOWS = 12,
                POST_TYPE_MOVIE_LIST = 13,
                POST_TYPE_CHROMECAST = 14,
                POST_TYPE_UPGRADE = 15,
                POST_TYPE_SETTINGS = 16,
                POST_TYPE_EXTRAS = 17,
                POST_TYPE_UNDEFINED = -1;

        // Stays -1 when the type string matches no case. No case of the second switch handles -1,
        // so the method then returns null.
        int postCode = POST_TYPE_UNDEFINED;

        // A null postType makes this switch throw NullPointerException.
        switch (postType) {
            case "show": {
                postCode = POST_TYPE_SHOW;
                break;
            }
            case "season": {
                postCode = POST_TYPE_SEASON;
                break;
            }
            // Treated the same as a season, so it opens the show screen.
            case "type_about_show": {
                postCode = POST_TYPE_SEASON;
                break;
            }
            case "episode": {
                postCode = POST_TYPE_EPISODE_CONTENT;
                break;
            }
            case "video_movie": {
                postCode = POST_TYPE_MOVIE_CONTENT;
                break;
            }
            case "video_episode": {
                postCode = POST_TYPE_EPISODE_CONTENT;
                break;
            }
            // Extras go straight to playback rather than to a detail page.
            case "video_extra": {
                postCode = POST_TYPE_EPISODE_KILO;
                break;
            }
            // Navigation items open the settings content screen, the same screen as the
            // measurement info page.
            case "navigation_item": {
                postCode = POST_TYPE_EXTRA;
                break;
            }
            case "about-nielsen-measurement": {
                postCode = POST_TYPE_ABOUT_NIELSEN;
                break;
            }
            case "live": {
                postCode = POST_TYPE_LIVE_CHANNEL;
                break;
            }
            case "schedule": {
                postCode = POST_TYPE_SCHEDULE;
                break;
            }
            case "shorts": {
                postCode = POST_TYPE_SHORTS;
                break;
            }
            case "shows": {
                postCode = POST_TYPE_ALL_SHOWS;
                break;
            }
            case "movies": {
                postCode = POST_TYPE_MOVIE_LIST;
                break;
            }
            case "cast_live": {
                postCode = POST_TYPE_CHROMECAST;
                break;
            }
            case "upsell": {
                postCode = POST_TYPE_UPGRADE;
                break;
            }
            case "settings": {
                postCode = POST_TYPE_SETTINGS;
                break;
            }
            case "extras": {
                postCode = POST_TYPE_EXTRAS;
                break;
            }
        }

        switch (postCode) {
            case POST_TYPE_SHOW:
            case POST_TYPE_SEASON:
            case POST_TYPE_EPISODE_MORE_DETAILS:
                // All show-like codes share one screen, chosen by device class; tablet builds get
                // ShowTabletActivity.
                if (MobileAppClass.Companion.isTablet()) {
                    intent = new Intent(appClass, com.meltanix.mobile.ui.screens.show.ShowTabletActivity.class);
                } else {
                    intent = new Intent(appClass, ShowMobileActivity.class);
                }
                break;

            case POST_TYPE_MOVIE_CONTENT:
            case POST_TYPE_EPISODE_CONTENT:
            case POST_TYPE_EPISODE_TRAVEL:
                // Playable movies and episodes go to a single detail activity, with no tablet
                // variant.
                intent = new Intent(appClass, ContentDetailMobileActivity.class);
                break;

            case POST_TYPE_ABOUT_NIELSEN:
            case POST_TYPE_EXTRA:
                if (MobileAppClass.Companion.isTablet()) {
                    intent = new Intent(appClass, SettingTabletContentActivity.class);
                } else {
                    intent = new Intent(appClass, SettingMobileContentActivity.class);
                }
                break;
            case POST_TYPE_EPISODE_KILO:
                intent = new Intent(appClass, ScreenPlaybackMobileActivity.class);
                break;

            case POST_TYPE_LIVE_CHANNEL:
                // The caller's Bundle is replaced, not merged. The new Bundle only names the
                // fragment the home activity should load, and post is cleared so SELECTED_POST is
                // put as null.
                args = new Bundle();
                args.putSerializable("FRAGMENT_TO_LOAD", LiveMobileFragment.class);
                intent = HomeMobileActivity.getIntent(appClass);
                post = null;
                break;

            case POST_TYPE_SCHEDULE:
                // Unlike the cases around it, the schedule keeps both the post and the caller's
                // arguments.
                intent = HomeMobileActivity.getIntent(appClass);
                break;

            case POST_TYPE_SHORTS:
                args = new Bundle();
                args.putSerializable("FRAGMENT_TO_LOAD", ShortsMobileFragment.class);
                intent = HomeMobileActivity.getIntent(appClass);
                post = null;
                break;
            // For example, type "shows" gives code 12: a home Intent whose ADDITIONAL_EXTRAS holds
            // AllShowsMobileFragment under FRAGMENT_TO_LOAD, with a null SELECTED_POST.
            case POST_TYPE_ALL_SHOWS:
                args = new Bundle();
                args.putSerializable("FRAGMENT_TO_LOAD", AllShowsMobileFragment.class);
                intent = HomeMobileActivity.getIntent(appClass);
                post = null;
                break;
            case POST_TYPE_MOVIE_LIST:
                args = new Bundle();
                args.putSerializable("FRAGMENT_TO_LOAD", MoviesMobileFragment.class);
                intent = HomeMobileActivity.getIntent(appClass);
                post = null;
                break;
            case POST_TYPE_SETTINGS:
                if (MobileAppClass.Companion.isTablet()) {
                    intent = new Intent(appClass, SettingsTabletActivity.class);
                } else {
                    intent = new Intent(appClass, SettingsMobileActivity.class);
                }
                break;
            case POST_TYPE_UPGRADE:
                intent = WebViewNavigationMobileActivity.getIntent(appClass);
                break;
            case POST_TYPE_CHROMECAST:
                args = new Bundle();
                args.putSerializable("FRAGMENT_TO_LOAD", LiveMobileFragment.class);
                intent = HomeMobileActivity.getIntent(appClass);
                // These flags start the home activity in a new task and clear the activities
                // already in it, so going back does not return to the screen that opened the cast.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                post = null;
                break;
            case POST_TYPE_EXTRAS:
                intent = ExtrasMobileActivity.Companion.getStartIntent(appClass);
                break;
        }

        // Extras are attached only when a screen was chosen; post may be null here in the
        // fragment-loading cases.
        if (intent != null) {
            intent.putExtra("SELECTED_POST", post);

            // When neither the caller nor a case above supplied a Bundle, no ADDITIONAL_EXTRAS
            // entry is added.
            if (args != null) {
                intent.putExtra("ADDITIONAL_EXTRAS", args);
            }
        }

        return intent;
    }
}
