/*
 * Drives the Nielsen AppSdk through a video session. onVideoStart loads channel and content
 * metadata, progress observables feed playhead seconds, and ad callbacks swap ad metadata in and
 * then back to content. Pauses, errors and exits call stop or end. One static AppSdk is created in
 * the constructor and shared with the static opt-out helpers, so the constructor must run before
 * any callback. A 30-second buffering timer stops the SDK if buffering lasts that long. Process
 * lifecycle changes are reported to AppLaunchMeasurementManager, and page views with a screen
 * section load "static" metadata.
 */
package com.dravetec.core.analytics.impl.nielsen;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.analytics.events.BaseAnalyticsEvent;
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener;
import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.dravetec.core.utils.Logger;
import com.nielsen.app.sdk.AppLaunchMeasurementManager;
import com.nielsen.app.sdk.AppSdk;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for all Nielsen tracking.
 */

public class NielsenSdkAnalytics extends BaseNielsenVideoAnalytics implements
        LifecycleObserver, AppAnalyticsEventListener, LiveStreamAnalyticsListener {
    private static final String TAG = NielsenSdkAnalytics.class.getSimpleName();
    /**
     * Used as both the countdown length and the tick interval, so only onFinish does any work.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(30);
    public static final String NIELSEN_URL_OPT_IN = "nielsenappsdk://0";

    public static final String NIELSEN_URL_OPT_OUT = "nielsenappsdk://1";

    /**
     * Static, so each construction replaces the previous SDK, and the latest one is what
     * userOptOut and getOptOutUrl use.
     */
    private static AppSdk appSdk;
    private Observable<Long> adProgress;

    /**
     * The last playhead second sent, used to drop repeated values. It is reset to 0 on each video
     * start.
     */
    private long lastPlayheadSeconds = 0;
    private String adBreakId;
    /**
     * Adds up ad durations in onAdEnd and is cleared by resetAdState.
     */
    private long adElapsedMillis;
    private long adPlayheadSeconds;
    /**
     * Counts ads within the current break; it is 1 for the first ad and is appended to the break
     * id to form the ad asset id.
     */
    private int adIndex;
    private Disposable adProgressDisposable;
    private AdHelper.AdType currentAdType;
    private String mediaUrl = "";
    /**
     * If neither bufferingEnded nor a new video start cancels it within 30 seconds, onFinish stops
     * the SDK.
     */
    private CountDownTimer bufferingTimer = new CountDownTimer(TIMEOUT_MILLIS, TIMEOUT_MILLIS) {
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            appSdk.stop();
        }
    };

    public NielsenSdkAnalytics() {
        // The observer is added before the config is built, so lifecycle reporting still runs even
        // if the JSON step throws and appSdk stays unset.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        try {
            JSONObject data = new JSONObject()
                    // required, application id supplied by nielsen
                    .put("appid",
                            AppClass.getConfig().getApp().getAppKeys().getNielsenId())
                    // user-friendly name of application
                    .put("appname", AppClass.get().getApplicationInfo()
                            .loadLabel(AppClass.get().getPackageManager())
                            .toString())
                    // sfcode and SDK debug log level
                    .put("sfcode", "dcr")
                    .put("nol_devDebug", "INFO");

            Logger.d(TAG, "nielsen is init with config " + data.toString(4));
            // logEvent is passed to the SDK as its log callback.
            appSdk = new AppSdk(AppClass.get(), data, NielsenSdkAnalytics::logEvent);
        } catch (JSONException e) {
            Logger.e(TAG, "Couldn't prepare JSONObject for appSdkConfig", e);
        }
    }

    private static void logEvent(long timestamp, int severity, String message) {
        Logger.d(TAG, "event " + timestamp + " " + severity + " - " + message);;
    }

    @Override
    public void onEvent(BaseAnalyticsEvent event) {

    }

    public static void userOptOut(String privacyUrl) {
        // Does nothing when the SDK was never created or reports itself invalid.
        if (appSdk != null && appSdk.isValid()) {
            appSdk.userOptOut(privacyUrl);
        }
    }

    public static String getOptOutUrl() {
        return appSdk != null ? appSdk.userOptOutURLString() : null;
    }

    //region Progress
    @Override
    public void setProgressObservable(Observable<Long> progressObservable) {
        // Milliseconds are converted to whole seconds and repeats are dropped. For example, 1200,
        // 1900 and 2100 ms map to 1, 1 and 2, so only 1 and 2 reach the SDK; stream errors are
        // only logged.
        progressObservable.map(NielsenSdkAnalytics::toSeconds)
                .filter(this::isPlayheadChanged)
                .subscribe(this::updatePlayhead, NielsenSdkAnalytics::logProgressError);
    }

    private static Long toSeconds(Long l) throws Exception {
        return TimeUnit.MILLISECONDS.toSeconds(l);
    }

    private boolean isPlayheadChanged(Long newPlayheadSeconds) throws Exception {
        // The boxed Long is unboxed against the primitive field, so this compares values, not
        // references.
        return newPlayheadSeconds != lastPlayheadSeconds;
    }

    private void updatePlayhead(Long newPlayheadSeconds) throws Exception {
        lastPlayheadSeconds = newPlayheadSeconds;
        appSdk.setPlayheadPosition(newPlayheadSeconds);
    }

    private static void logProgressError(Throwable e) throws Exception {
        e.printStackTrace();
        Logger.w(TAG, "progress tracking fail");
    }
    //endregion

    //region VideoStart etc
    @Override
    public void onVideoStart(StartVideoParams startVideoParams) {
        super.onVideoStart(startVideoParams);
        mediaUrl = startVideoParams.getVideoUrl();
        // Cancelling the timer keeps a stop left over from earlier buffering from hitting the new
        // session. The SDK then gets play with channel metadata before the content metadata is
        // loaded.
        bufferingTimer.cancel();

        appSdk.play(buildChannelMetadata());
        appSdk.loadMetadata(buildContentMetadata());
        // After this reset the progress filter drops a first value of 0, so onMediaStart sends
        // position 0 directly.
        lastPlayheadSeconds = 0;
    }

    @Override
    public void onMediaStart() {
        appSdk.setPlayheadPosition(0);
    }

    @Override
    public void onAdBreakStart(AdHelper.AdType adType,
                               long adBreakDurationMs,
                               String adBreakId,
                               Observable<Long> adProgress) {
        this.adBreakId = adBreakId;
        // Breaks of any type other than preroll stop the SDK before the ads play; a preroll leaves
        // it running. The ad progress stream is kept for onAdStart.
        if (!AdHelper.AdType.preroll.equals(adType)) {
            appSdk.stop();
        }
        this.adProgress = adProgress;
    }

    @Override
    public void onAdStart(AdHelper.AdType adType, long adDurationMs) {
        currentAdType = adType;
        adIndex += 1;

        // The asset id is the break id plus the running index, so the second ad in break "b7" is
        // "b7-2". Each emission advances the playhead by one second starting at 0, whatever value
        // is emitted. On dispose, the full ad length in seconds is sent, so 15000 ms gives 15.
        appSdk.loadMetadata(buildAdMetadata(adType, adBreakId + "-" + adIndex));
        if (adProgress != null) {
            adProgressDisposable = adProgress
                    .doOnDispose(() -> updateAdPlayhead(adDurationMs))
                    .subscribe(this::advanceAdPlayhead);
        }
    }

    private void updateAdPlayhead(long adPositionMs) throws Exception {
        // Skipped once resetAdState has cleared the ad type.
        if (currentAdType != null) {
            appSdk.setPlayheadPosition(adPositionMs / 1_000);
        }
    }

    private void advanceAdPlayhead(Long countDown) throws Exception {
        appSdk.setPlayheadPosition(adPlayheadSeconds++);
    }

    @Override
    public void onAdEnd(long durationMs) {
        // Disposing fires doOnDispose, which sends the final ad playhead before stop is called.
        // The per-ad playhead is then reset for the next ad.
        if (adProgressDisposable != null && !adProgressDisposable.isDisposed()) {
            adProgressDisposable.dispose();
        }
        adPlayheadSeconds = 0;
        appSdk.stop();
        adElapsedMillis += durationMs;
    }

    @Override
    public void onAdExit(long durationMs) {
        // Leaving during an ad ends the SDK session and clears all ad state.
        appSdk.end();
        resetAdState();
    }

    @Override
    public void onAdBreakComplete() {
        // Content metadata is reloaded after a break, and the ad counters are cleared so the next
        // break's index starts again at 1.
        appSdk.loadMetadata(buildContentMetadata());
        resetAdState();
    }

    private void resetAdState() {
        adElapsedMillis = 0;
        currentAdType = null;
        adBreakId = null;
        adPlayheadSeconds = 0;
        adIndex = 0;
        adProgress = null;
    }

    @Override
    public void onVideoExit(long playbackDurationMs, long positionMs) {
        // Exit and both end callbacks call end, while media errors, ad pauses and pauses call
        // stop.
        appSdk.end();
    }

    @Override
    public void onVideoEnd() {
        appSdk.end();
    }

    @Override
    public void onVideoEnd(long videoDurationMs) {
        appSdk.end();
    }

    @Override
    public void onMediaError(long positionMs) {
        appSdk.stop();
    }

    @Override
    public void onAdPause() {
        appSdk.stop();
    }

    @Override
    public void onPause() {
        appSdk.stop();
    }

    @Override
    public void onPlay() {
        // Resuming reloads content metadata rather than calling play again.
        appSdk.loadMetadata(buildContentMetadata());
    }

    @Override
    public void onAdPlay() {
        // Uses the break id without the index suffix. The result is null when no ad is active, and
        // then nothing is loaded.
        JSONObject metadata = buildAdMetadata(currentAdType, adBreakId);
        if (metadata != null) {
            appSdk.loadMetadata(metadata);
        }
    }
    //endregion

    //region Livestream
    @Override
    public void onLiveStreamMediaStart() {

    }

    @Override
    public void bufferingStarted(long millis) {
        // Starting again restarts the full 30-second countdown.
        bufferingTimer.start();
    }

    @Override
    public void bufferingEnded(long millis) {
        bufferingTimer.cancel();
    }

    @Override
    public void setLiveStreamProgressObservable(Observable<Pair<Long, Long>> timePairs) {
        // The pair values are ignored; each emission sends the current wall clock in epoch seconds
        // as the playhead.
        timePairs.subscribe(NielsenSdkAnalytics::updateLivePlayhead);
    }

    private static void updateLivePlayhead(Pair<Long, Long> timePair) throws Exception {
        appSdk.setPlayheadPosition(Calendar.getInstance().getTimeInMillis() / 1000);
    }

    //endregion

    //region Static

    private JSONObject buildChannelMetadata() {
        JSONObject chMap = new JSONObject();
        // mediaURL is the URL stored by onVideoStart and is empty before any video has started.
        putField(chMap,"channelName", AppClass.getConfig().getNetwork().getNetworkLabel());
        putField(chMap,"mediaURL",  mediaUrl);
        return chMap;
    }

    @Override
    public void onPage(Post post, String channelLabel, String title, String screenSection) {
        // Static
        if (!TextUtils.isEmpty(screenSection)) {
            // Only pages with a screen section are reported. Section and assetid are the network
            // id joined directly to the section, so "n1" and "home" give "n1home"; post,
            // channelLabel and title are not used.
            String networkId = AppClass.getConfig().getNetwork().getNetworkId();
            String sectionTitle = networkId + screenSection;
            JSONObject map = new JSONObject();

            putField(map,"type", "static");
            putField(map,"section", sectionTitle);
            putField(map,"assetid", sectionTitle);

            Logger.d(TAG, "opt out status " + appSdk.getOptOutStatus());
            appSdk.loadMetadata(map);
        }
    }

    //region Lifecycle
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppForegrounded() {
        // These calls follow the whole process's foreground and background state, independent of
        // video playback.
        AppLaunchMeasurementManager.appInForeground(AppClass.get());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppBackgrounded() {
        AppLaunchMeasurementManager.appInBackground(AppClass.get());
    }
    //endregion

    //endregion
}
