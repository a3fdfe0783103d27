/*
 * Turns player callbacks and RxJava progress streams into abstract reporting hooks, and builds the
 * dimension maps a subclass attaches to its events. startPlaybackSession must run before
 * setProgressObservable, which reads the post's type. onVideoStart supplies the content duration
 * that the percent milestones divide by. The progress stream maintains the last whole-second
 * position, the total seconds played and the highest milestone reported, while a separate live
 * stream is reported after a fixed number of ticks. FireBaseAnalytics reads the package-visible
 * fields and briefly swaps post.
 */
package com.dravetec.core.analytics.impl.google;

import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.dravetec.core.AppClass;
import com.dravetec.core.CoreAppClass;
import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.adobe.BaseAdobeHelper;
import com.dravetec.core.analytics.CustomDimensions;
import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.analytics.VideoStartType;
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics;
import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.extensions.AndroidExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;
import com.dravetec.core.utils.Util;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class GoogleBasedAnalytics extends BaseVideoAnalytics implements LiveStreamAnalyticsListener {

    /**
     * Number of live stream emissions between reports, 60 as computed here.
     */
    private static final long LIVE_TICK_THRESHOLD = TimeUnit.MINUTES.toSeconds(1);

    /**
     * Used only by getTimestamp, in UTC so the reported time of day does not depend on the device
     * zone.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Updated only when a tick reaches a later whole second, and reset only by
     * startPlaybackSession.
     */
    long lastProgressMs;
    /**
     * Grows by 1000 for each tick that moves into a later whole second.
     */
    long totalPlaybackMs;
    VideoStartType startType;
    Post post;

    private boolean isFallbackAsset;
    /**
     * Stays -1 until onVideoStart supplies the real duration.
     */
    private long contentDuration = -1;
    /**
     * Highest milestone reported; set to 0 by onMediaStart and to 100 by onVideoEnd.
     */
    private int lastPercentile;
    private int liveTickCount = 0;
    /**
     * A positive value triggers a resume event and the "continue-watching" start type.
     */
    private long startPosition;

    GoogleBasedAnalytics() {
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Clears the position counters for a new post; lastPercentile is reset separately in
     * onMediaStart.
     */
    @Override
    public void startPlaybackSession(Post post, ThePlatformResponse tpResponse, String previousPostPermalink, int num) {
        this.post = post;
        totalPlaybackMs = 0;
        lastProgressMs = 0;
    }

    @Override
    public void setProgressObservable(Observable<Long> pressObservable) {
        // Gets the raw ticks; the chain below passes only ticks that reach a later whole second
        // and records each as lastProgressMs.
        subscribePercentProgress(pressObservable);
        Observable<Long> progressObservable = pressObservable.filter(ms -> isProgressAdvanced(ms)).doOnNext(ms -> recordProgress(ms));

        // Video extras get a first-progress event and one every 5 seconds; every other post type
        // gets one event per minute.
        boolean isVideoExtra = post.getPostType().equals("video_extra");
        if (isVideoExtra) {
            subscribeProgressEvents(progressObservable);
        } else {
            subscribeMinuteTicks(progressObservable);
        }
    }

    private static boolean isLastSecondOfMinute(long ms) {
        // True when the whole-second count is the last of a minute: 119,999 ms is 119 s, and 119 %
        // 60 is 59.
        return ((ms / 1000) % 60) == 59;
    }

    private void subscribeMinuteTicks(Observable<Long> progressObservable) {
        progressObservable.filter(ms -> isLastSecondOfMinuteValue(ms))
            .subscribe(ms -> onMinuteBoundary(ms));
    }

    private static boolean isLastSecondOfMinuteValue(Long ms) throws Exception {
        return isLastSecondOfMinute(ms);
    }

    private void onMinuteBoundary(Long ms) throws Exception {
        // Adds a second so the reported position lands on the new minute: 59,400 becomes 60,400,
        // formatted "00:01:00".
        onProgressEvent(ms + 1000);
    }

    private boolean isProgressAdvanced(Long ms) throws Exception {
        // Compares whole seconds, so 2,050 after 1,900 passes (2 > 1) but 1,950 does not; after a
        // backward seek, ticks are dropped until playback passes the last recorded second.
        return TimeUnit.MILLISECONDS.toSeconds(ms) > TimeUnit.MILLISECONDS.toSeconds(lastProgressMs);
    }

    private void recordProgress(Long ms) throws Exception {
        lastProgressMs = ms;
    }

    private void subscribeProgressEvents(Observable<Long> progressObservable) {
        // The first passing tick reports position 0, whatever its actual value.
        progressObservable.firstElement()
            .subscribe(ms -> onFirstProgress(ms));
        progressObservable.filter(ms -> isFiveSecondMark(ms))
            .subscribe(ms -> onFiveSecondMark(ms));
    }

    private static boolean isFiveSecondMark(Long ms) throws Exception {
        // Because upstream passes each second at most once per forward pass, 10,300 ms reports
        // once as "00:00:10".
        return TimeUnit.MILLISECONDS.toSeconds(ms) % 5 == 0;
    }

    private void onFirstProgress(Long ms) throws Exception {
        onProgressSeconds(0);
    }

    private void onFiveSecondMark(Long ms) throws Exception {
        onProgressSeconds(ms);
    }

    @Override
    public void setLiveStreamProgressObservable(Observable<Pair<Long, Long>> timeProgress) {
        // Restarts the count for a new live stream.
        liveTickCount = 0;
        timeProgress.doOnNext(it -> countLiveTick(it))
            .filter(it -> isLiveTickThresholdReached(it))
            .subscribe(it -> onLiveTickThreshold(it));
    }

    private void countLiveTick(Pair it) throws Exception {
        liveTickCount++;
    }

    /**
     * With the count reset on each report, the 60th, 120th, 180th emission and so on are reported.
     */
    private boolean isLiveTickThresholdReached(Pair it) throws Exception {
        return liveTickCount >= LIVE_TICK_THRESHOLD;
    }

    private void onLiveTickThreshold(Pair it) throws Exception {
        liveTickCount = 0;
        // The pair holds the time asset first and the playback time second.
        onLiveStreamProgressEvent((Long) it.first, (Long) it.second);
    }

    private void addElapsedSecond(Long ms) throws Exception {
        // Counts one second only for ticks that move into a later whole second. Runs before the
        // filtered stream records this tick as the last progress.
        if (isProgressAdvanced(ms)) {
            totalPlaybackMs += 1000;
        }
    }

    private void subscribePercentProgress(Observable<Long> progress) {
        // Each raw tick adds elapsed time, becomes an integer percent of contentDuration, and
        // reaches onMilestone only if above the last milestone. With a duration of 1,200,000 ms, a
        // tick at 300,000 gives 25 and is reported. A tick at 312,000 gives 26, which passes the
        // filter but is no milestone. A jump from 24 straight to 26 never reports 25.
        progress.doOnNext(it -> addElapsedSecond(it))
            .map(it -> toPercent(it))
            .filter(p -> isNewMilestone(p))
            .subscribe(p -> onMilestone(p));
    }

    private Integer toPercent(Long ms) throws Exception {
        // The cast truncates: 299,999 / 1,200,000 is 24.99..., giving 24.
        return (int) (((double) ms / contentDuration) * 100);
    }

    private boolean isNewMilestone(Integer it) throws Exception {
        return it > lastPercentile;
    }

    /**
     * Only 25, 50 and 75 come from the stream; 0 and 100 come from onMediaStart and onVideoEnd.
     */
    private void onMilestone(Integer percentile) throws Exception {
        int p = percentile;
        boolean milestone = p == 25 || p == 50 || p == 75;
        if (milestone) {
            lastPercentile = percentile;
            onProgressPercentile(percentile);
        }
    }

    /**
     * Seek starts are not reported.
     */
    @Override
    public void onMediaSeekStarted(long startSeekPosition) {
    }

    @Override
    public void onVideoStart(StartVideoParams params) {
        contentDuration = params.getContentDuration();
        startPosition = params.getStartPosition();
        startType = params.getVideoStartType();
        isFallbackAsset = params.isFallbackAsset();

        if (startType == null || !startType.equals(VideoStartType.TEMP_PASS_RESUME)) {
            if (startPosition > 0) {
                onVideoResumed(startPosition);
            }
            onVideoStartEvent(params.getPreviousPostPermalink(), params.isPlaybackRestarted(), isFallbackAsset);
        }
    }

    @Override
    public void onLiveStreamMediaStart() {
        onMediaStartEvent();
        onLiveStreamProgressEvent(0, 0);
    }

    @Override
    public void onMediaStart() {
        // A media start after a Temp Pass resume is not reported
        if (startType != null && startType.equals(VideoStartType.TEMP_PASS_RESUME)) {
            // reset so the next media start is reported
            startType = null;
        } else {
            onMediaStartEvent();

            // Resets the milestone tracker so 25, 50 and 75 can be reported again for this media,
            // and reports 0 as the starting percentile.
            lastPercentile = 0;
            onProgressPercentile(0);
        }
    }

    @Override
    public void onVideoResume(long lastSessionStartPosition) {
        // A resume is reported as a media start.
        onMediaStartEvent();
    }

    @Override
    public void onVideoEnd() {
        // With 100 stored, no later tick can produce a milestone until onMediaStart resets it.
        lastPercentile = 100;
        onProgressPercentile(100);
    }

    @Override
    public void onAdPause() {
        onPlayClickEvent();
    }

    @Override
    public void onAdPlay() {
        onPlayClickEvent();
    }

    @Override
    public void onAdExit(long position) {
        // An ad exit is reported as a video exit with zero arguments.
        onVideoExit(0L, 0L);
    }

    @Override
    public void onPlayButtonClicked() {
        onPlayClickEvent();
    }

    @Override
    public void onPauseButtonClicked(String type) {
        onPlayClickEvent();
    }

    /**
     * Auto-advance gives "restart"; otherwise a start position of 90,000 gives
     * "continue-watching", and 0 gives "none".
     */
    String startTypeName(boolean isAutoAdvance) {
        if (isAutoAdvance) {
            return "restart";
        }
        if (startPosition > 0) {
            return "continue-watching";
        }
        return "none";
    }

    /**
     * Values describing the device and app, sent as user properties.
     */
    Map<CustomDimensions, String> getDeviceDimensions() {
        Map<CustomDimensions, String> params = new HashMap<>();

        params.put(CustomDimensions.OPERATING_SYSTEM, CoreAppClass.Companion.get().getOperatingSystem());
        params.put(CustomDimensions.OPERATING_SYSTEM_VERSION, Build.VERSION.RELEASE);
        params.put(CustomDimensions.APP_VERSION, CoreAppClass.Companion.get().version);
        params.put(CustomDimensions.DEVICE_MODEL_INFO, Util.INSTANCE.getDeviceName());

        return params;
    }

    Map<CustomDimensions, String> getUserDimensions() {
        Map<CustomDimensions, String> params = new HashMap<>();

        params.put(CustomDimensions.CABLE_PROVIDER, VideoAnalyticsListener.getStringOrNone(AdobeHelper.getMvpdShortName()));
        params.put(CustomDimensions.GA_UID, AndroidExtensionsKt.getGaUuid(PreferenceManager.getDefaultSharedPreferences(CoreAppClass.Companion.get())));
        params.put(CustomDimensions.APP_STATE, AdobeHelper.getAuthState().name());

        // The two premiere states are reported as unauth under AUTH_STATE, while APP_STATE keeps
        // the raw state.
        BaseAdobeHelper.AuthState current = AdobeHelper.getCurrentAuthState();

        if (current.equals(BaseAdobeHelper.AuthState.premiere_no_login) || current.equals(BaseAdobeHelper.AuthState.premiere_timed_out)) {
            current = BaseAdobeHelper.AuthState.unauth;
        }

        params.put(CustomDimensions.AUTH_STATE, current.name());
        params.put(CustomDimensions.IS_OFFLINE, Boolean.toString(!Util.isNetworkAvailable()));
        params.put(CustomDimensions.IS_OFFLINE_MODE, Boolean.toString(AppClass.get().isOffline()));
        params.put(CustomDimensions.ADOBE_ID, VideoAnalyticsListener.getStringOrNone(AdobeHelper.getUserId()));
        params.put(CustomDimensions.PREMIERE_TYPE, VideoAnalyticsListener.getStringOrNone(AdobeHelper.getPremiereType()));
        // True whenever the stored user id key has a value.
        params.put(CustomDimensions.IS_AMCN_LOGGED_IN, Boolean.toString(AppClass.get().getAppComponent().sharedPreferences().getString("AMAZON_USER_ID", null) != null));
        params.put(CustomDimensions.AMCN_USER_ID, VideoAnalyticsListener.getStringOrNone(AppClass.get().getAppComponent().sharedPreferences().getString("AMAZON_USER_ID", null)));

        return params;
    }

    /**
     * Empty when no post is set. Episodes and extras get the relation fields, movies get those
     * four keys as "none", and other types omit them. Category and pid are lowercased, but the
     * title is sent as stored.
     */
    Map<CustomDimensions, String> getPostDimensions() {
        Map<CustomDimensions, String> params = new HashMap<>();

        if (post != null) {
            if (post.getPostType().equals("video_episode")|| post.getPostType().equals("video_extra")) {
                params.putAll(getRelationDimensions(post));
            } else if (post.getPostType().equals("video_movie")) {
                params.put(CustomDimensions.EPISODE_NUMERIC, "none");
                params.put(CustomDimensions.SHOW, "none");
                params.put(CustomDimensions.SEASON, "none");
                params.put(CustomDimensions.EPISODE_NAME, "none");
            }

            params.put(CustomDimensions.VIDEO_TITLE, post.getMeta().getAmcnFieldPostTitle());
            params.put(CustomDimensions.VIDEO_CATEGORY,
                    VideoAnalyticsListener.getStringOrNone(post.getMeta().getAmcnFieldVideoCategory()).toLowerCase());
            params.put(CustomDimensions.VIDEO_PID,
                    VideoAnalyticsListener.getStringOrNone(post.getMeta().getAmcnFieldVideoPid()).toLowerCase());
            params.put(CustomDimensions.IS_OFFLINE, Boolean.toString(!Util.isNetworkAvailable()));
            params.put(CustomDimensions.IS_OFFLINE_MODE, Boolean.toString(AppClass.get().isOffline()));
            params.put(CustomDimensions.IS_DOWNLOADED, Boolean.toString(post.isDownloaded()));
            params.put(CustomDimensions.IS_FALLBACK_ASSET, Boolean.toString(isFallbackAsset));
            params.put(CustomDimensions.VIDEO_TYPE, VideoAnalyticsListener.getStringOrNone(post.getMeta().getAmcnFieldVideoType()));
        }

        return params;
    }

    /**
     * Static so callers can describe any post, such as an upsell's selected post; returns an empty
     * map for null.
     */
    static Map<CustomDimensions, String> getRelationDimensions(Post post) {
        Map<CustomDimensions, String> params = new HashMap<>();

        if (post != null) {
            params.put(CustomDimensions.EPISODE_NUMERIC,
                VideoAnalyticsListener.getStringOrNone(post.getMeta().getAmcnFieldRelationEpisodeNumber()));
            params.put(CustomDimensions.SHOW,
                VideoAnalyticsListener.getStringOrNone(post.getMeta().getAmcnFieldRelationShowName()));
            params.put(CustomDimensions.SEASON,
                VideoAnalyticsListener.getStringOrNone(post.getMeta().getAmcnFieldRelationSeasonName()));
            params.put(CustomDimensions.EPISODE_NAME,
                VideoAnalyticsListener.getStringOrNone(post.getMeta().getAmcnFieldRelationEpisodeName()));
        }

        return params;
    }

    /**
     * Example: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, so
     * "01:02:05". Hours do not wrap, so 90,000,000 ms gives "25:00:00".
     */
    static String formatDuration(long position) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(position),
                TimeUnit.MILLISECONDS.toMinutes(position) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(position) % TimeUnit.MINUTES.toSeconds(1)
        );
    }

    static String formatHoursMinutes(long position) {
        // Same as formatDuration with seconds forced to 00: 3,725,000 ms gives "01:02:00".
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(position),
                TimeUnit.MILLISECONDS.toMinutes(position) % TimeUnit.HOURS.toMinutes(1),
                0
        );
    }

    String getTimestamp() {
        // The current wall-clock time, not a playback position.
        return timeFormat.format(new Date());
    }

    /**
     * Reporting hooks the subclass turns into events; the methods above decide when each is called
     * and with which values.
     */
    protected abstract void onPlayClickEvent();

    protected abstract void onProgressPercentile(int percentile);

    protected abstract void onVideoResumed(long lastProgress);

    protected abstract void onLiveStreamProgressEvent(long timeAsset, long playbackTime);

    protected abstract void onVideoStartEvent(String previousPostPermalink, boolean isAutoAdvance, boolean isFallbackAsset);

    protected abstract void onMediaStartEvent();

    protected abstract void onProgressSeconds(long lastSessionStartPosition);

    protected abstract void onProgressEvent(long lastSessionStartPosition);
}
