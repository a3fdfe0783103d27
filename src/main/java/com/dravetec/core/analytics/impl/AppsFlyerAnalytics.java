/*
 * Sends a few app and playback events to AppsFlyer: a login or purchase event chosen by the
 * incoming event's type, and a content-view event when on-demand or live playback starts.
 * startPlaybackSession keeps the post that content views describe, so it needs to run before
 * onVideoStart for the parameters to match the current video; until it has run once, content views
 * carry only the shared user fields. Every event starts from the same base map of user, auth,
 * device and app fields, to which content or purchase fields are added.
 */
package com.dravetec.core.analytics.impl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.BaseAdobeHelper;
import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.analytics.events.Account;
import com.dravetec.core.analytics.events.BaseAnalyticsEvent;
import com.dravetec.core.analytics.events.SSOLogin;
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener;
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics;
import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.extensions.AndroidExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;
import com.dravetec.core.utils.Util;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAnalytics extends BaseVideoAnalytics implements AppAnalyticsEventListener, LiveStreamAnalyticsListener {
    /**
     * Stays set after playback ends and is replaced only by the next startPlaybackSession call, so
     * a later content view reuses the last post if no new session was started.
     */
    private Post playbackPost;
    @Override
    public void onEvent(BaseAnalyticsEvent event) {
        // Events of any other type are ignored; instanceof also matches subclasses of SSOLogin and
        // Account.Subscribe.
        if (event instanceof SSOLogin) {
            AppsFlyerLib.getInstance().trackEvent(AppClass.get(), "af_login", buildBaseParams());
        } else if (event instanceof Account.Subscribe) {
            AppsFlyerLib.getInstance().trackEvent(AppClass.get(), "af_purchase", buildPurchaseParams(event));
        }
    }

    @Override
    public void startPlaybackSession(Post post, ThePlatformResponse data, String epgChannel, int epgOffset) {
        playbackPost = post;
    }

    @Override
    public void onVideoStart(StartVideoParams params) { AppsFlyerLib.getInstance().trackEvent(AppClass.get(), "af_content_view", buildContentParams()); }

    @Override
    public void onLiveStreamMediaStart() {
        AppsFlyerLib.getInstance().trackEvent(AppClass.get(), "af_content_view", buildContentParams());
    }

    private HashMap<String, Object> buildBaseParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("af_customer_user_id", VideoAnalyticsListener.getStringOrNone(AdobeHelper.getUserId()));
        BaseAdobeHelper.AuthState authState = AdobeHelper.getCurrentAuthState();
        // Premiere states with no login or a timed-out login are reported as unauth; every other
        // state is sent under its own enum name.
        map.put("af_customer_segment",
                (authState.equals(BaseAdobeHelper.AuthState.premiere_no_login) || authState.equals(BaseAdobeHelper.AuthState.premiere_timed_out)
                        ? BaseAdobeHelper.AuthState.unauth : authState).name());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CoreAppClass.Companion.get());
        map.put("af_param_1", AndroidExtensionsKt.getGaUuid(prefs));
        map.put("af_param_2", CoreAppClass.Companion.get().version);
        map.put("af_param_3", VideoAnalyticsListener.getStringOrNone(AdobeHelper.getMvpdShortName()));
        return map;
    }

    private HashMap<String, Object> buildContentParams() {
        HashMap<String, Object> map = buildBaseParams();
        if (playbackPost != null) {
            // The video category is lowercased, so a category such as "Full Episode" is sent as
            // "full episode".
            map.put("af_content_type", VideoAnalyticsListener.getStringOrNone(playbackPost.getMeta().getAmcnFieldVideoCategory()).toLowerCase());
            // Episodes and extras carry show, season name and episode number; movies get the
            // literal "none" in those three keys; any other post type leaves them out of the map.
            if (playbackPost.getPostType().equals("video_episode") || playbackPost.getPostType().equals("video_extra")) {
                map.put("af_content", VideoAnalyticsListener.getStringOrNone(playbackPost.getMeta().getAmcnFieldRelationShowName()));
                map.put("af_param_4", VideoAnalyticsListener.getStringOrNone(playbackPost.getMeta().getAmcnFieldRelationSeasonName()));
                map.put("af_param_5", VideoAnalyticsListener.getStringOrNone(playbackPost.getMeta().getAmcnFieldRelationEpisodeNumber()));
            } else if (playbackPost.getPostType().equals("video_movie")) {
                map.put("af_content", "none");
                map.put("af_param_4", "none");
                map.put("af_param_5", "none");
            }
            map.put("af_content_id", Util.getPostPid(playbackPost));
            map.put("af_param_6", VideoAnalyticsListener.getStringOrNone(playbackPost.getMeta().getAmcnFieldPostTitle()));
        }
        return map;
    }

    private HashMap<String, Object> buildPurchaseParams(BaseAnalyticsEvent event) {
        HashMap<String, Object> map = buildBaseParams();
        Map<String, String> params = event.getCampaignParams();
        // Order and receipt ids come from the event's campaign params under the keys "ic" and
        // "ti"; a missing key gives null, which is passed to getStringOrNone.
        map.put("af_order_id", VideoAnalyticsListener.getStringOrNone(params.get("ic")));
        map.put("af_receipt_id", VideoAnalyticsListener.getStringOrNone(params.get("ti")));
        return map;
    }

}
