/*
 * Sends app and video playback analytics to Firebase Analytics. GoogleBasedAnalytics drives the
 * video callbacks from player hooks and progress streams. Each callback logs a fixed event name
 * with a bundle holding the current post's dimensions, plus values for that event such as a
 * formatted position. App events arrive through onEvent, which drops some types, names the others
 * from their category and label, and adds their own parameters. User and device dimensions are
 * pushed as Firebase user properties at construction and refreshed around time, login and logout
 * events.
 */
package com.dravetec.core.analytics.impl.google;

import android.app.Activity;
import android.os.Bundle;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.CustomDimensions;
import com.dravetec.core.analytics.events.BaseAnalyticsEvent;
import com.dravetec.core.analytics.events.Email;
import com.dravetec.core.analytics.events.LogoutActive;
import com.dravetec.core.analytics.events.LogoutPassive;
import com.dravetec.core.analytics.events.RegCodeEvent;
import com.dravetec.core.analytics.events.SSOLogin;
import com.dravetec.core.analytics.events.TimeEvent;
import com.dravetec.core.analytics.events.TimerCancel;
import com.dravetec.core.analytics.events.Upsell;
import com.dravetec.core.analytics.events.VideoDataEvent;
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.Observable;

import java.util.Map;

public class FireBaseAnalytics extends GoogleBasedAnalytics implements AppAnalyticsEventListener {
    private static final String LOG_TAG = FireBaseAnalytics.class.getSimpleName();

    private FirebaseAnalytics firebaseAnalytics;

    public FireBaseAnalytics() {
        super();
        // Gets the Firebase instance for the application context and turns collection on before
        // the first user properties are set.
        firebaseAnalytics = FirebaseAnalytics.getInstance(AppClass.get());
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        updateUserProperties();
    }

    /**
     * Sets each user and device dimension as a Firebase user property keyed by the dimension's
     * name; device values are set second, so a key present in both maps would end with the device
     * value.
     */
    private void updateUserProperties() {
        for (Map.Entry<CustomDimensions, String> dimension : getUserDimensions().entrySet()) {
            firebaseAnalytics.setUserProperty(dimension.getKey().getName(), dimension.getValue());
        }

        for (Map.Entry<CustomDimensions, String> dimension : getDeviceDimensions().entrySet()) {
            firebaseAnalytics.setUserProperty(dimension.getKey().getName(), dimension.getValue());
        }
    }

    /**
     * Category alone, or category plus the part of the label after its first colon: category "nav"
     * with label "menu:home" gives "nav_home", label "home" also gives "nav_home", and label
     * "menu:" leaves the suffix empty, so the name is just "nav".
     */
    private static String buildEventName(BaseAnalyticsEvent analyticsEvent) {
        String eventName = analyticsEvent.getCategory();
        if (analyticsEvent.getLabel() != null) {
            String label = analyticsEvent.getLabel();
            if (label.contains(":"))
                label = label.substring(label.indexOf(":") + 1, label.length());
            if (!label.isEmpty())
                eventName = eventName + "_" + label;
        }
        return eventName;
    }

    @Override
    public void onAdBreakStart(AdHelper.AdType adType, long duration, String mediaAssetId,
                               Observable<Long> tickObservable){
        // The ad type, duration, asset id and tick stream are not sent; only the post dimensions
        // are.
        firebaseAnalytics.logEvent("video_adevent_adstart", createBaseBundle());
    }

    @Override
    public void onAdBreakComplete() {
        firebaseAnalytics.logEvent("video_adevent_adcomplete", createBaseBundle());
    }

    @Override
    public void onAdExit(long position) {
        // The base onAdExit reports a video exit first, so an ad exit logs video_videoexit before
        // video_adevent_adexit.
        super.onAdExit(position);
        firebaseAnalytics.logEvent("video_adevent_adexit", createBaseBundle());
    }

    @Override
    public void onVideoEnd() {
        // Logged before the base class reports the 100 percentile, so video_videoend comes ahead
        // of that percentile event.
        firebaseAnalytics.logEvent("video_videoend", createBaseBundle());
        super.onVideoEnd();
    }

    @Override
    public void onMediaError(long position) {
        Bundle bundle = createBaseBundle();

        bundle.putString(CustomDimensions.VIDEO_POSITION.getName(), formatDuration(position));
        firebaseAnalytics.logEvent("video_onmediaerror", bundle);
    }

    @Override
    protected void onPlayClickEvent() {
        firebaseAnalytics.logEvent("video_onplaybuttonclicked", createBaseBundle());
    }

    @Override
    protected void onMediaStartEvent() {
        firebaseAnalytics.logEvent("video_onmediastart", createBaseBundle());
    }

    @Override
    protected void onVideoStartEvent(String previousPostPermalink, boolean isAutoAdvance, boolean isFallbackAsset) {
        Bundle bundle = createBaseBundle();

        // The fallback flag is not put here; it reaches the bundle as IS_FALLBACK_ASSET in the
        // post dimensions, which onVideoStart sets before calling this hook.
        bundle.putString(CustomDimensions.VIDEO_PLAY_ON_AUTO_ADVANCE.getName(), VideoAnalyticsListener.getStringOrNone(previousPostPermalink));
        // The base passes isPlaybackRestarted as isAutoAdvance, so a restart gives "restart";
        // otherwise a positive start position gives "continue-watching".
        bundle.putString(CustomDimensions.VIDEO_START_TYPE.getName(), startTypeName(isAutoAdvance));

        firebaseAnalytics.logEvent("video_videostart", bundle);
    }

    @Override
    protected void onVideoResumed(long lastProgress) {
        Bundle bundle = createBaseBundle();
        bundle.putString(CustomDimensions.VIDEO_POSITION.getName(), formatDuration(lastProgress));
        firebaseAnalytics.logEvent("video_videoresume", bundle);
    }

    @Override
    public void onMediaSeekCompleted(long endSeekPosition, String currentPostPermalink) {
        Bundle bundle = createBaseBundle();
        bundle.putString(CustomDimensions.VIDEO_POSITION.getName(), formatDuration(endSeekPosition));

        firebaseAnalytics.logEvent("video_onmediaseek", bundle);
    }

    @Override
    public void onVideoExit(long lastSessionStartPosition, long totalPlayback) {
        Bundle bundle = createBaseBundle();
        // Position and total come from the fields the base progress stream maintains, not from the
        // arguments; totalPlaybackMs grows by one second per whole second advanced.
        bundle.putString(CustomDimensions.VIDEO_POSITION.getName(), formatDuration(lastProgressMs));
        bundle.putString(CustomDimensions.VIDEO_TOTAL_PLAYBACK_DURATION.getName(), formatDuration(totalPlaybackMs));

        firebaseAnalytics.logEvent("video_videoexit", bundle);
    }

    @Override
    public void onExitFullScreenTilt() {
        firebaseAnalytics.logEvent("video_exitfullscreen_tilt", createBaseBundle());
    }

    @Override
    public void onFullScreenTilt() {
        firebaseAnalytics.logEvent("video_fullscreen_tilt", createBaseBundle());
    }

    @Override
    public void onFullScreen() {
        firebaseAnalytics.logEvent("video_fullscreen", createBaseBundle());
    }

    @Override
    public void onExitFullScreen() {
        firebaseAnalytics.logEvent("video_exitfullscreen", createBaseBundle());
    }

    @Override
    protected void onProgressPercentile(int percentile) {
        Bundle bundle = createBaseBundle();
        // Sent as an int under a plain key rather than a dimension name; the base class produces
        // 0, 25, 50, 75 and 100.
        bundle.putInt("percentile", percentile);
        firebaseAnalytics.logEvent("video_onmediaprogress_percentile", bundle);
    }

    @Override
    protected void onProgressSeconds(long lastSessionStartPosition) {
        Bundle bundle = createBaseBundle();
        bundle.putString(CustomDimensions.VIDEO_POSITION.getName(), formatDuration(lastSessionStartPosition));
        firebaseAnalytics.logEvent("video_onmediaprogress_seconds", bundle);
    }

    @Override
    protected void onProgressEvent(long lastSessionStartPosition) {
        Bundle bundle = createBaseBundle();
        bundle.putString(CustomDimensions.VIDEO_POSITION.getName(), formatDuration(lastSessionStartPosition));
        firebaseAnalytics.logEvent("video_onmediaprogress", bundle);
    }

    @Override
    protected void onLiveStreamProgressEvent(long timeAsset, long playbackTime) {
        Bundle bundle = createBaseBundle();
        // Playback time is cut to hours and minutes and paired with the current UTC time of day;
        // timeAsset is not sent.
        bundle.putString(CustomDimensions.VIDEO_PLAYBACK_DURATION.getName(), formatHoursMinutes(playbackTime));
        bundle.putString(CustomDimensions.VIDEO_PLAYBACK_TIMESTAMP.getName(), getTimestamp());

        firebaseAnalytics.logEvent("video_onlivestreamprogress", bundle);
    }

    /**
     * Starting bundle for every video event: the current post's dimensions, or an empty bundle
     * when no post is set.
     */
    private Bundle createBaseBundle() {
        Bundle bundle = new Bundle();

        for (Map.Entry<CustomDimensions, String> dimension : getPostDimensions().entrySet()) {
            bundle.putString(dimension.getKey().getName(), dimension.getValue());

        }
        return bundle;
    }

    @Override
    public void tempPassBanner(VideoAnalyticsListener.TempPassAction action, long timestampMs) {
        Bundle bundle = createBaseBundle();

        // Position is the last whole-second progress the base class recorded, and the countdown is
        // the passed timestamp, both as HH:MM:SS; these keys use the enum constant names.
        bundle.putString(CustomDimensions.VIDEO_POSITION.name(), formatDuration(lastProgressMs));
        bundle.putString(CustomDimensions.COUNTDOWN_POSITION.name(), formatDuration(timestampMs));

        // The event name ends with the action's enum constant name as declared.
        firebaseAnalytics.logEvent("temppass_banner_" + action.name(), bundle);
    }

    @Override
    public void onEnterForeground(Activity activity) { }

    @Override
    public void onEnterBackground(Activity activity) { }

    @Override
    public void onEvent(BaseAnalyticsEvent ev) {
        boolean isTimeEvent = ev instanceof TimeEvent;

        // A time event only refreshes user properties and logs nothing.
        if (isTimeEvent) {
            updateUserProperties();
        }

        // Time, timer-cancel, email and reg-code events are never logged here; every other event
        // type is.
        if (!isTimeEvent && !(ev instanceof TimerCancel) && !(ev instanceof Email) && !(ev instanceof RegCodeEvent)) {
            if (ev instanceof SSOLogin) {
                // Refreshed before logging, so the login event is recorded under the new user
                // properties.
                updateUserProperties();
            }

            Bundle bundle = new Bundle();

            String eventName = buildEventName(ev);

            // The event's own parameters go in first, so the checks below treat them as already
            // set.
            for (Map.Entry<CustomDimensions, String> dimension : ev.getAdditionalParams().entrySet()) {
                bundle.putString(dimension.getKey().getName(), dimension.getValue());
            }

            if (ev instanceof Upsell.SwimlaneClick || ev instanceof Upsell.Episode) {
                if (ev.getSelectedPost() != null) {
                    // For upsell clicks, the selected post's show, season and episode fields fill
                    // only keys the event did not set, and values of none are left out.
                    for (Map.Entry<CustomDimensions, String> dimension : getRelationDimensions(ev.getSelectedPost()).entrySet()) {
                        if (!dimension.getValue().equalsIgnoreCase("none") && !bundle.containsKey(dimension.getKey().getName())) {
                            bundle.putString(dimension.getKey().getName(), dimension.getValue());
                        }
                    }

                    for (Map.Entry<CustomDimensions, String> dimension : ev.getAdditionalParams().entrySet()) {
                        if (!dimension.getValue().equalsIgnoreCase("none") && !bundle.containsKey(dimension.getKey().getName())) {
                            bundle.putString(dimension.getKey().getName(), dimension.getValue());
                        }
                    }
                }
            }

            if (ev instanceof VideoDataEvent) {
                // Borrows the shared post field so getPostDimensions describes the event's post,
                // then puts back the session post that was set before.
                Post sessionPost = post;
                post = ((VideoDataEvent) ev).getPost().getAttached();
                // Replaces the category-based name: a label of "Play" gives "video_play".
                eventName = "video_" + ev.getLabel().toLowerCase();

                // Written after the event's own parameters, so a post dimension replaces any
                // parameter with the same name.
                for (Map.Entry<CustomDimensions, String> dimension : getPostDimensions().entrySet()) {
                    bundle.putString(dimension.getKey().getName(), dimension.getValue());
                }
                post = sessionPost;
            }

            firebaseAnalytics.logEvent(eventName, bundle);

            // Refreshed after logging, so the logout event itself still carries the properties set
            // before it.
            if (ev instanceof LogoutActive || ev instanceof LogoutPassive) {
                updateUserProperties();
            }
        }
    }
}
