/*
 * Forwards app, page, login and video callbacks to Leanplum as tracked events. Each event carries
 * a map of common parameters, built fresh from AdobeHelper and shared preferences at the moment of
 * the call. Video events also merge the post dimensions supplied by the GoogleBasedAnalytics base
 * class. Login, logout and app launch push the base class's user dimensions to Leanplum as user
 * attributes. The constructor registers this object as a shared preference listener, so the stored
 * BI id is copied into Leanplum's user id right away and again whenever it changes.
 */
package com.dravetec.core.analytics.impl.google;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.BaseAdobeHelper;
import com.dravetec.core.analytics.CustomDimensions;
import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.analytics.events.Account;
import com.dravetec.core.analytics.events.BaseAnalyticsEvent;
import com.dravetec.core.analytics.events.Email;
import com.dravetec.core.analytics.events.LoginPassive;
import com.dravetec.core.analytics.events.LogoutActive;
import com.dravetec.core.analytics.events.LogoutPassive;
import com.dravetec.core.analytics.events.RegCodeEvent;
import com.dravetec.core.analytics.events.SSOLogin;
import com.dravetec.core.analytics.events.TimeEvent;
import com.dravetec.core.analytics.events.TimerCancel;
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.extensions.AndroidExtensionsKt;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.utils.ConnectionTypeUtils;
import com.dravetec.core.utils.Logger;
import com.leanplum.Leanplum;

import java.util.HashMap;
import java.util.Map;

public class LeanPlumAnalytics extends GoogleBasedAnalytics implements SharedPreferences.OnSharedPreferenceChangeListener,
        AppAnalyticsEventListener, VideoAnalyticsListener {

    /**
     * Event names and parameter keys sent to Leanplum. toString returns the stored wire string
     * rather than the constant name, which is why every track call goes through toString; for
     * example, VIDEO_END.toString() yields "video_end".
     */
    private enum LeanPlumEvents {
        AMCP_SUBSCRIBE("amcp_subscribe"),
        ADOBEPASS_LOGIN("adobepass_login"),
        AMCN_LOGIN("amcn_login"),
        VIDEO_START("video_start"),
        VIDEO_END("video_end"),
        VIDEO_EXIT("video_exit"),
        OPEN_EPISODE_PAGE("open_episode_page"),
        OPEN_MOVIES_PAGE("open_movies"),
        OPEN_SEASON_PAGE("open_season_page"),
        NETWORK_CONNECTION("network_connection"),
        OPEN_HOME("open_home"),
        CATEGORY("category"),
        ACTION("action"),
        LABEL("label"),
        LOGIN_TYPE("login_type"),
        IS_DOWNLOAD_AVAILABLE("is_download_available"),
        CONNECTION_TYPE("connection_type"),
        ACTIVE("active"),
        PASSIVE("passive"),
        ;

        private String eventName;

        LeanPlumEvents(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public String toString() {
            return eventName;
        }
    }

    public LeanPlumAnalytics() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CoreAppClass.Companion.get());
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Calling the listener once by hand with "KEY_BI_ID" sends an id that was stored before
        // construction, instead of waiting for the next change to that key.
        onSharedPreferenceChanged(prefs, "KEY_BI_ID");
    }

    /**
     * These player callbacks from the base class are left empty, so play clicks, progress, resume,
     * live progress and media start produce no Leanplum event.
     */
    @Override
    protected void onPlayClickEvent() {

    }

    @Override
    protected void onProgressEvent(long videoPlayhead) {

    }

    @Override
    protected void onProgressPercentile(int percentile) {

    }

    @Override
    protected void onProgressSeconds(long videoPlayheadSeconds) {

    }

    @Override
    protected void onVideoResumed(long l) {

    }

    @Override
    protected void onLiveStreamProgressEvent(long fromMs, long toMs) {

    }

    @Override
    protected void onVideoStartEvent(String value, boolean firstFlag, boolean secondFlag) {

    }

    @Override
    protected void onMediaStartEvent() {

    }

    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
        // Post dimensions are converted to name keys first and the common params are merged on top
        // with putAll, so a common param overwrites any dimension that has the same name.
        Map<String, Object> map = toDimensionNameMap(getPostDimensions());
        map.putAll(buildCommonParams());
        Leanplum.track(LeanPlumEvents.VIDEO_END.toString(), map);
    }

    @Override
    public void onVideoExit(long totalPlaybackMs, long positionMs) {
        // The position is read from the inherited lastProgressMs field, and both durations are
        // formatted by the base class's formatDuration.
        Map<String, Object> map = toDimensionNameMap(getPostDimensions());
        map.putAll(buildCommonParams());
        map.put(CustomDimensions.VIDEO_TOTAL_PLAYBACK_DURATION.getName(), formatDuration(totalPlaybackMs));
        map.put(CustomDimensions.VIDEO_POSITION.getName(), formatDuration(lastProgressMs));
        Leanplum.track(LeanPlumEvents.VIDEO_EXIT.toString(), map);
    }

    @Override
    public void onVideoStart(StartVideoParams startVideoParams) {
        // super.onVideoStart runs before the post dimensions are read. The auto-advance value is
        // the previous post's permalink, or the getStringOrNone placeholder when there is none.
        super.onVideoStart(startVideoParams);
        Map<String, Object> map = toDimensionNameMap(getPostDimensions());
        map.putAll(buildCommonParams());
        map.put(CustomDimensions.VIDEO_PLAY_ON_AUTO_ADVANCE.getName(), VideoAnalyticsListener.getStringOrNone(
                startVideoParams.getPreviousPostPermalink()));
        map.put(CustomDimensions.VIDEO_START_TYPE.getName(), startTypeName(startVideoParams.isPlaybackRestarted()));
        map.put(CustomDimensions.VIDEO_POSITION.getName(), formatDuration(startVideoParams.getStartPosition()));
        Leanplum.track(LeanPlumEvents.VIDEO_START.toString(), map);
    }

    @Override
    public void onSeasonPage(boolean isDownloadAvailable) {
        Map<String, String> map = buildCommonParams();
        // String.valueOf turns the flag into "true" or "false"; the episode page below sends the
        // same key.
        map.put(LeanPlumEvents.IS_DOWNLOAD_AVAILABLE.toString(), String.valueOf(isDownloadAvailable));
        Leanplum.track(LeanPlumEvents.OPEN_SEASON_PAGE.toString(), map);
    }

    @Override
    public void onEpisodePage(boolean isDownloadAvailable) {
        Map<String, String> map = buildCommonParams();
        map.put(LeanPlumEvents.IS_DOWNLOAD_AVAILABLE.toString(), String.valueOf(isDownloadAvailable));
        Leanplum.track(LeanPlumEvents.OPEN_EPISODE_PAGE.toString(), map);
    }

    @Override
    public void onMoviesPage() {
        Leanplum.track(LeanPlumEvents.OPEN_MOVIES_PAGE.toString(), buildCommonParams());
    }

    @Override
    public void onEvent(BaseAnalyticsEvent event) {
        // Null events and timer, email and reg code events are dropped before any map is built or
        // any attribute is touched.
        if (event == null
                || event instanceof TimeEvent
                || event instanceof TimerCancel
                || event instanceof Email
                || event instanceof RegCodeEvent) return;

        // For logins, attributes are refreshed before the login event is tracked, so Leanplum
        // already has the post-login user dimensions when the event arrives.
        if (event instanceof SSOLogin || event instanceof LoginPassive) {
            updateUserAttributes();
        }

        // One map is shared by all branches and only the first matching instanceof branch runs.
        // Event types that match no branch build the map but track nothing.
        Map<String, String> map = buildCommonParams();
        // SSOLogin and LoginPassive both become adobepass_login and differ only in login_type,
        // "active" or "passive". Account.SignIn becomes amcn_login with type "active".
        if (event instanceof SSOLogin) {
            map.put(LeanPlumEvents.LOGIN_TYPE.toString(), LeanPlumEvents.ACTIVE.toString());
            Leanplum.track(LeanPlumEvents.ADOBEPASS_LOGIN.toString(), map);

        } else if (event instanceof Account.SignIn) {
            map.put(LeanPlumEvents.LOGIN_TYPE.toString(), LeanPlumEvents.ACTIVE.toString());
            Leanplum.track(LeanPlumEvents.AMCN_LOGIN.toString(), map);

        } else if (event instanceof LoginPassive) {
            map.put(LeanPlumEvents.LOGIN_TYPE.toString(), LeanPlumEvents.PASSIVE.toString());
            Leanplum.track(LeanPlumEvents.ADOBEPASS_LOGIN.toString(), map);

        } else if (event instanceof Account.Subscribe) {
            Leanplum.track(LeanPlumEvents.AMCP_SUBSCRIBE.toString(), map);

        } else if (event instanceof LogoutActive || event instanceof LogoutPassive) {
            // A logout tracks no event; it only refreshes user attributes so they reflect the
            // logged-out state.
            updateUserAttributes();
        }
    }

    @Override
    public void onHomePageOpened() {
        Leanplum.track(LeanPlumEvents.OPEN_HOME.toString(), buildCommonParams());
    }

    @Override
    public void onAppLaunched() {
        // App launch only pushes user attributes; no event is tracked.
        updateUserAttributes();
    }

    private void updateUserAttributes() {
        Leanplum.setUserAttributes(toDimensionNameMap(getUserDimensions()));
    }

    /**
     * Replaces enum keys with their getName strings, because Leanplum takes string keys. Values
     * are copied as they are, including null.
     */
    private static Map<String, Object> toDimensionNameMap(Map<CustomDimensions, String> customDimensions) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<CustomDimensions, String> entry: customDimensions.entrySet()) {
            map.put(entry.getKey().getName(), entry.getValue());
        }

        return map;
    }

    //region Common params
    private Map<String, String> buildCommonParams() {
        // Every Leanplum event carries these parameters. They are read anew on each call, so they
        // reflect state at tracking time, and missing values become the getStringOrNone
        // placeholder.
        Map<String, String> map = new HashMap<>();
        map.put(CustomDimensions.CABLE_PROVIDER.getName(), ExtensionsKt.getStringOrNone(AdobeHelper.getMvpdShortName()));
        map.put(CustomDimensions.GA_UID.getName(), AndroidExtensionsKt.getGaUuid(
                PreferenceManager.getDefaultSharedPreferences(CoreAppClass.Companion.get())));
        BaseAdobeHelper.AuthState authState = AdobeHelper.getCurrentAuthState();
        // premiere_no_login and premiere_timed_out are both reported as "unauth". Every other
        // state is sent under its enum name, so premiere_timed_out yields "unauth".
        if(authState.equals(BaseAdobeHelper.AuthState.premiere_no_login) || authState.equals(BaseAdobeHelper.AuthState.premiere_timed_out)) {
            authState = BaseAdobeHelper.AuthState.unauth;
        }
        map.put(CustomDimensions.AUTH_STATE.getName(),authState.name());
        map.put(CustomDimensions.PREMIERE_TYPE.getName(), ExtensionsKt.getStringOrNone(AdobeHelper.getPremiereType()));
        map.put(CustomDimensions.AMCN_USER_ID.getName(), ExtensionsKt.getStringOrNone(AppClass.get().getAppComponent().sharedPreferences()
                .getString("AMAZON_USER_ID", null)));
        // The LR id defaults to "none" when the key is absent, while the user id above defaults to
        // null before getStringOrNone handles it.
        map.put(CustomDimensions.LR_ID.getName(), ExtensionsKt.getStringOrNone(AppClass.get().getAppComponent().sharedPreferences()
                .getString("KEY_LR_ID", "none")));
        return map;
    }
    //endregion

    @Override
    public void onNetworkConnection(String connectionType) {
        Map<String, String> map = buildCommonParams();
        map.put(LeanPlumEvents.CONNECTION_TYPE.toString(), connectionType);
        Leanplum.track(LeanPlumEvents.NETWORK_CONNECTION.toString(), map);
        // The connection type is tracked first and only then saved through ConnectionTypeUtils.
        ConnectionTypeUtils.saveConnectionType(connectionType);
    }

    //region OnSharedPreferenceChanged
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every preference change is logged, but only the BI id key is forwarded.
        Logger.d(
                LeanPlumAnalytics.class.getSimpleName(),
                "::onSharedPreferenceChanged:" + key
        );

        // Pass the BI id from shared preferences
        // to Leanplum as the user id
        if (key.equals("KEY_BI_ID")) {
            // With a null default, a removed or never-set BI id is passed to Leanplum as a null
            // user id.
            String value = prefs.getString(key, null);
            Logger.d(
                    LeanPlumAnalytics.class.getSimpleName(),
                    "::onSharedPreferenceChanged:" + key + " with value: " + value
            );
            Leanplum.setUserId(value);
        }
    }
    //endregion


}
