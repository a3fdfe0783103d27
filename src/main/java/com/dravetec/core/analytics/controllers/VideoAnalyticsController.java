/*
 * Fans each playback, ad, UI and lifecycle callback out to a list of video analytics listeners
 * through the inherited dispatch, and keeps a session-finished flag on every BaseVideoAnalytics
 * among them. The constructor swaps in fresh instances for listeners left unfinished by an earlier
 * session. Then attach observes the activity lifecycle, starts the session and creates the error
 * subject, so setErrorMessageConsumer only has effect after attach. Session start clears the flag,
 * and exit, end, error, release and stop callbacks set it. Error messages pushed by listeners
 * reach the consumer while the activity is resumed, otherwise on its next resume, until destroy
 * tears this down.
 */
package com.dravetec.core.analytics.controllers;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.dravetec.core.utils.Logger;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.SingleSubject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a single VideoAnalyticsListener for callers while forwarding every call to the
 * registered listeners, and as a lifecycle observer of the attached activity; R is the listener
 * type that attach casts the controller to.
 */
class VideoAnalyticsController<R extends VideoAnalyticsListener> extends AnalyticsController<R> implements VideoAnalyticsListener, LifecycleObserver {

    /**
     * Activity whose lifecycle is observed; set in attach and cleared in destroy, which is why
     * resume checks it for null.
     */
    private FragmentActivity activity;
    /**
     * Subscription made by setErrorMessageConsumer; disposed in destroy so no message reaches the
     * consumer afterwards.
     */
    private Disposable errorMessageDisposable;
    /**
     * Emits the lifecycle state on each resume, which releases an error message that arrived while
     * the activity was not resumed; completed in destroy.
     */
    private PublishSubject<Lifecycle.State> lifecycleStateSubject;
    /**
     * One-shot error channel: listeners push a message into it as a SingleObserver and the
     * consumer receives it; a new one is created on every attach.
     */
    private SingleSubject<String> errorMessageSubject;

    VideoAnalyticsController(List<R> videoAnalyticsListeners) {
        // The listener list is corrected before it reaches the superclass constructor, so stale
        // listeners never receive this controller's events.
        super(recreateUnfinishedListeners(videoAnalyticsListeners));
    }


    /**
     * Builds the listener list for a new controller. Every BaseVideoAnalytics whose previous
     * session never finished is swapped for a fresh instance made through its public no-arg
     * constructor, so stale session state does not leak into the new playback. Listeners that are
     * not BaseVideoAnalytics, and finished ones, are copied into the corrected list as they are.
     */
    private static <R> List<R> recreateUnfinishedListeners(List<R> videoAnalyticsListeners) {
        List<R> correctedListeners = new ArrayList<>();
        for (R videoAnalyticsListener: videoAnalyticsListeners) {
            if (videoAnalyticsListener instanceof BaseVideoAnalytics) {
                // The flag is cleared by startPlaybackSession and set by the exit, end, error,
                // release and stop callbacks of a controller.
                if (!((BaseVideoAnalytics) videoAnalyticsListener).hasSessionFinished()) {
                    Logger.i(TAG, "---Playback session is not finished when starting new one!!! Creating new instance of analytics - " + videoAnalyticsListener.getClass().getSimpleName());
                    try {
                        // Fails with NoSuchMethodException when the class has no no-arg
                        // constructor. That listener is then logged and kept as it is.
                        correctedListeners.add((R) videoAnalyticsListener.getClass().getDeclaredConstructor().newInstance());
                        // Skips the add below so the stale instance is not kept alongside its
                        // replacement.
                        continue;
                    } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                        Logger.w(TAG, "Couldn't create instance for - " + videoAnalyticsListener.getClass().getSimpleName() );
                        e.printStackTrace();
                    }
                }
            }
            // Reached by listeners that are not BaseVideoAnalytics, by finished ones and by those
            // whose recreation failed.
            correctedListeners.add(videoAnalyticsListener);
        }
        // Recreated listeners take the place of the unfinished ones and every other listener is
        // kept. For example, with three listeners of which one is unfinished, the controller still
        // ends up with three listeners. If the list is empty, the original list is used as is.
        return correctedListeners.isEmpty() ? videoAnalyticsListeners : correctedListeners;
    }
    /**
     * Observes the activity lifecycle, starts a new playback session and prepares the
     * error message subject.
     * @param activity  the activity element.
     * @return this controller
     */
    R attach(FragmentActivity activity, Post item, ThePlatformResponse thePlatformResponse, String location, int index) {
        this.activity = activity;
        // Registering the observer is what routes ON_RESUME, ON_PAUSE and ON_DESTROY to resume,
        // pause and destroy below.
        this.activity.getLifecycle().addObserver(this);
        // Created before the session starts, so any resume after attach can already release a
        // delayed error message.
        lifecycleStateSubject = PublishSubject.create();
        startPlaybackSession(item, thePlatformResponse, location, index);
        // A SingleSubject delivers only one value, hence a fresh one per attach;
        // setErrorMessageConsumer does nothing while this is still null.
        errorMessageSubject = SingleSubject.create();
        // Unchecked cast: the caller receives this controller typed as the listener type.
        return (R) this;
    }

    @Override
    public void startPlaybackSession(Post item, ThePlatformResponse tpResponse, String userId, int index) {
        // The flag is cleared before dispatch, so listeners count as running while they handle the
        // start.
        updateSessionFinished(false);
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.startPlaybackSession(item, tpResponse, userId, index));
    }

    @Override
    public void setErrorMessageConsumer(Consumer<String> errorConsumer) {
        if (errorMessageSubject != null) {
            // If a listener pushes a message while the activity is paused, the filter drops it and
            // the stream completes empty; switchIfEmpty then resubscribes to the subject only
            // after lifecycleStateSubject emits on the next resume, the subject replays its stored
            // message, and that branch delivers it without the resumed check. Errors are printed
            // rather than passed on.
            errorMessageDisposable = errorMessageSubject.observeOn(AndroidSchedulers.mainThread())
                    .filter(s -> activity.getLifecycle().getCurrentState()
                            .equals(Lifecycle.State.RESUMED))
                    .switchIfEmpty(errorMessageSubject.delaySubscription(lifecycleStateSubject))
                    .subscribe(errorConsumer, Throwable::printStackTrace);
            // Hands the same subject to every listener, so any of them can report the error
            // through onSuccess.
            setErrorMessageSingleObserver(errorMessageSubject);
        }
    }

    @Override
    public void setErrorMessageSingleObserver(SingleObserver<String> errorMessageSingleObserver) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.setErrorMessageSingleObserver(errorMessageSingleObserver));
    }

    @Override
    public void onAdBreakStart(AdHelper.AdType adType, long totalAdDuration, String totalNumberOfAds, Observable<Long> adProgressSubjectObservable) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onAdBreakStart(adType, totalAdDuration, totalNumberOfAds, adProgressSubjectObservable));
    }

    @Override
    public void onAdBreakComplete() {
        dispatch(VideoAnalyticsListener::onAdBreakComplete);
    }

    @Override
    public void onAdExit(long previousAdDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onAdExit(previousAdDuration));
        // Marked finished after dispatch, so listeners handle the exit before the flag changes.
        updateSessionFinished(true);
    }

    @Override
    public void onAdStart(AdHelper.AdType adType, long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onAdStart(adType, videoDuration));
    }

    @Override
    public void onAdEnd(long adDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onAdEnd(adDuration));
    }

    @Override
    public void onAdPause() {
        dispatch(VideoAnalyticsListener::onAdPause);
    }

    @Override
    public void onAdPlay() {
        dispatch(VideoAnalyticsListener::onAdPlay);
    }

    @Override
    public void onAdEvent(AdEvent adEvent, AdHelper.AdPoint adPoint) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onAdEvent(adEvent, adPoint));
    }

    @Override
    public void onMediaStart() {
        dispatch(VideoAnalyticsListener::onMediaStart);
    }

    @Override
    public void onVideoEnd() {
        dispatch(VideoAnalyticsListener::onVideoEnd);
        // Only this no-argument end closes the session; onVideoEnd(long) below leaves the flag as
        // it is.
        updateSessionFinished(true);
    }

    @Override
    public void onVideoEnd(long duration) {
        // Forwards the end with its duration without touching the session flag.
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onVideoEnd(duration));
    }

    @Override
    public void onMediaError(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onMediaError(videoDuration));
        // A media error also ends the session, so a later controller given these listeners will
        // not recreate them.
        updateSessionFinished(true);
    }

    @Override
    public void onPlay() {
        dispatch(VideoAnalyticsListener::onPlay);
    }

    @Override
    public void onPause() {
        dispatch(VideoAnalyticsListener::onPause);
    }

    @Override
    public void onPlayButtonClicked() {
        dispatch(VideoAnalyticsListener::onPlayButtonClicked);
    }

    @Override
    public void onPlayButtonClicked(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onPlayButtonClicked(videoDuration));
    }

    @Override
    public void onMediaSeekStarted(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onMediaSeekStarted(videoDuration));
    }

    @Override
    public void onMediaSeekCompleted(long videoDuration, String locationForSeek) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onMediaSeekCompleted(videoDuration, locationForSeek));
    }

    @Override
    public void onVideoStart(StartVideoParams startVideoParams) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onVideoStart(startVideoParams));
    }

    @Override
    public void setProgressObservable(Observable<Long> onBufferingObservable) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.setProgressObservable(onBufferingObservable));
    }

    @Override
    public void onVideoExit(long videoDuration, long msToLiveEdge) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onVideoExit(videoDuration, msToLiveEdge));
        // Exiting the video closes the session after the listeners have reported the exit.
        updateSessionFinished(true);
    }

    @Override
    public void onVideoResume(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onVideoResume(videoDuration));
    }

    @Override
    public void onOptionsClicked(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onOptionsClicked(videoDuration));
    }

    @Override
    public void ccToggleOn(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.ccToggleOn(videoDuration));
    }

    @Override
    public void ccToggleOff(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.ccToggleOff(videoDuration));
    }

    @Override
    public void watchFromBeginning(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.watchFromBeginning(videoDuration));
    }

    @Override
    public void upNext(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.upNext(videoDuration));
    }

    @Override
    public void autoAdvance(long videoDuration, long timeToSwitch, AutoAdvanceEventType type) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.autoAdvance(videoDuration, timeToSwitch, type));
    }

    @Override
    public void autoAdvanceCancel(long videoDuration, long timeToSwitch) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.autoAdvanceCancel(videoDuration, timeToSwitch));
    }

    @Override
    public void bufferingStarted(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.bufferingStarted(videoDuration));
    }

    @Override
    public void bufferingEnded(long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.bufferingEnded(videoDuration));
    }

    @Override
    public void onPlayerInitialized(ExoPlayer player, BandwidthMeter bandwidthMeter) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onPlayerInitialized(player, bandwidthMeter));
    }

    @Override
    public void onStreamManagerInitialized(StreamManager streamManager) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onStreamManagerInitialized(streamManager));
    }

    @Override
    public void onPlayerReleased() {
        dispatch(VideoAnalyticsListener::onPlayerReleased);
        // Releasing the player ends the session as well, again after the listeners are told.
        updateSessionFinished(true);
    }

    @Override
    public void setVideoView(View exoPlayerView) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.setVideoView(exoPlayerView));
    }

    @Override
    public void onExitFullScreenTilt() {
        dispatch(VideoAnalyticsListener::onExitFullScreenTilt);
    }

    @Override
    public void onFullScreenTilt() {
        dispatch(VideoAnalyticsListener::onFullScreenTilt);
    }

    @Override
    public void onFullScreen() {
        dispatch(VideoAnalyticsListener::onFullScreen);
    }

    @Override
    public void onExitFullScreen() {
        dispatch(VideoAnalyticsListener::onExitFullScreen);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void resume() {
        // Listeners get the foreground event before the state is emitted, so they see it before
        // any delayed error message is released.
        onEnterForeground(activity);
        // Skips emitting after destroy has cleared the activity or completed the subject, and
        // before attach has created it.
        if (activity != null && lifecycleStateSubject != null && !lifecycleStateSubject.hasComplete()) {
            lifecycleStateSubject.onNext(activity.getLifecycle().getCurrentState());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void pause() {
        onEnterBackground(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void destroy() {
        // Unregistering first stops further lifecycle callbacks to this controller; clearing the
        // field drops its reference to the activity.
        activity.getLifecycle().removeObserver(this);
        activity = null;
        // Disposing stops an error message still waiting for a resume from reaching the consumer.
        if (errorMessageDisposable != null && !errorMessageDisposable.isDisposed()) {
            errorMessageDisposable.dispose();
        }
        // Completing the subject makes the hasComplete check in resume skip any later emission.
        lifecycleStateSubject.onComplete();
    }

    @Override
    public void onEnterForeground(Activity activity) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onEnterForeground(activity));
    }

    @Override
    public void onEnterBackground(Activity activity) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onEnterBackground(activity));
    }

    @Override
    public void onPauseBeforeSeek() {
        dispatch(VideoAnalyticsListener::onPauseBeforeSeek);
    }

    @Override
    public void setBitrate(double bitrate) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.setBitrate(bitrate));
    }

    @Override
    public void tempPassBanner(TempPassAction action, long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.tempPassBanner(action, videoDuration));
    }

    @Override
    public void onPauseButtonClicked(String actionLocation) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onPauseButtonClicked(actionLocation));
    }

    @Override
    public void onPauseButtonClicked(String screenKey, long videoDuration) {
        dispatch(videoAnalyticsListener -> videoAnalyticsListener.onPauseButtonClicked(screenKey, videoDuration));
    }

    @Override
    public void stopPlaybackSession() {
        // Only marks the session finished; no listener method is dispatched.
        updateSessionFinished(true);
    }

    @Override
    public void onPlayableStreamRequested() {
        dispatch(VideoAnalyticsListener::onPlayableStreamRequested);
    }

    private void updateSessionFinished(boolean isFinished) {
        // A listener that is not a BaseVideoAnalytics has no flag to set and is logged on every
        // call instead.
        for (VideoAnalyticsListener videoAnalyticsListener: listeners) {
            if (videoAnalyticsListener instanceof BaseVideoAnalytics) {
                ((BaseVideoAnalytics) videoAnalyticsListener).setSessionFinished(isFinished);
            } else {
                Logger.w(TAG, "! Analytics - " + videoAnalyticsListener.getClass().getSimpleName() + " is not instance of " +  BaseVideoAnalytics.class.getSimpleName());
            }
        }
    }

}
