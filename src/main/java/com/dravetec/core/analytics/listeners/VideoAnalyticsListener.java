/*
 * Contract through which the player reports to analytics. The player first hands over its
 * resources (progress stream, view, error sinks, bitrate, and the ExoPlayer with its bandwidth
 * meter). It then reports playback, seek, buffering, full-screen, ad and session events, many of
 * them carrying a long mediaMarker position. Every method has an empty default, so an
 * implementation overrides only what it tracks, and joining the lifecycle interface gives the same
 * listener foreground and background calls.
 */
package com.dravetec.core.analytics.listeners;

import android.view.View;

import com.dravetec.core.analytics.StartVideoParams;
import com.dravetec.core.extensions.ExtensionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Consumer;

/**
 * Video player analytics listener
 */
public interface VideoAnalyticsListener extends Analytics, AnalyticsLifecycleListener {

    /**
     * Shared placeholder for missing values, which implementations can reach as
     * VideoAnalyticsListener.NONE.
     */
    String NONE = "none";

    /**
     * Delegates to the Kotlin getStringOrNone extension in ExtensionsKt, so Java implementations
     * can call it through this interface.
     */
    static String getStringOrNone(String value) {
        return ExtensionsKt.getStringOrNone(value);
    }

    /**
     * Action passed to tempPassBanner. The constants are lower-case, so name() yields lower-case
     * text such as "expand_click", which matters to any implementation that sends it as a string.
     */
    enum TempPassAction {
        sign_in,
        info,
        expand_click,
        expand_passive,
        hide_click,
        hide_passive
    }

    /**
     * Kind passed to autoAdvance, telling active triggers apart from passive ones.
     */
    enum AutoAdvanceEventType {
        active,
        passive
    }

    /**
     * The setters from here through onPlayerInitialized hand the listener player resources. Their
     * defaults drop what they are given, so a listener that needs progress, errors or the player
     * must override the matching setter.
     */
    default void setProgressObservable(Observable<Long> videoProgressObservable) {}

    default void setVideoView(View videoView) {}

    default void setErrorMessageConsumer(Consumer<String> errorMessageConsumer) {}

    default void setErrorMessageSingleObserver(SingleObserver<String> errorMessageSingleObserver) {}

    default void setBitrate(double bitrate) {}

    default void onPlay() {}

    default void onPlayerInitialized(ExoPlayer exoPlayer, BandwidthMeter bandwidthMeter) {}

    default void onPause() {}

    default void onMediaStart() {}

    default void onVideoStart(StartVideoParams videoInfo) {}

    default void onPlayableStreamRequested(){}

    default void onStreamManagerInitialized(StreamManager streamManager) {}

    default void onAdBreakComplete() {}

    /**
     * The onVideoEnd overloads, with and without a position, do not forward to each other, so
     * callers and implementations must use the same one.
     */
    default void onVideoEnd(long position) {}

    default void onVideoEnd() {}

    default void onVideoExit(long position, long videoDuration) {}

    default void watchFromBeginning(long mediaMarker) {}

    default void tempPassBanner(TempPassAction action, long mediaMarker) {}

    default void upNext(long mediaMarker) {}

    default void ccToggleOn(long mediaMarker) {}

    default void ccToggleOff(long mediaMarker) {}

    default void onFullScreen() {}

    default void onExitFullScreen() {}

    default void onFullScreenTilt() {}

    default void onExitFullScreenTilt() {}

    default void bufferingStarted(long mediaMarker) {}

    default void bufferingEnded(long mediaMarker) {}

    default void onMediaSeekStarted(long mediaMarker) {}

    default void onMediaSeekCompleted(long mediaMarker, String type) {}

    default void onPauseBeforeSeek() {}

    default void autoAdvance(long mediaMarker, long bitrate, AutoAdvanceEventType type) {}

    default void onVideoResume(long mediaMarker) {}

    default void autoAdvanceCancel(long mediaMarker, long bitrate) {}

    default void onAdStart(AdHelper.AdType adType, long mediaMarker) {}

    default void onAdPause() {}

    default void onAdPlay() {}

    default void onAdEnd(long mediaMarker) {}

    default void onAdExit(long mediaMarker) {}

    /**
     * Carries the ad progress stream together with the ad type, duration and id, so an
     * implementation can follow progress through the break.
     */
    default void onAdBreakStart(AdHelper.AdType adType, long adDuration, String adId, Observable<Long> adProgressObservable) {}

    /**
     * Like onVideoEnd, each pair of play and pause button overloads is independent, and overriding
     * one leaves the other a no-op.
     */
    default void onPlayButtonClicked() {}

    default void onPlayButtonClicked(long actionPosition) {}

    default void onPauseButtonClicked(String actionSource, long actionPosition)  {}

    default void onPauseButtonClicked(String actionSource) {}

    default void onAdEvent(AdEvent adEvent, AdHelper.AdPoint adPoint) {}

    /**
     * Receives the post, the SMIL response, an external promo string and a starting season number;
     * stopPlaybackSession has no arguments.
     */
    default void startPlaybackSession(Post post, ThePlatformResponse smilResponse, String externalPromo, int startSeasonNumber) {}

    default void stopPlaybackSession() {}

    default void onOptionsClicked(long actionPosition) {}

    default void onPlayerReleased() {}

    default void onMediaError(long actionPosition) {}

}
