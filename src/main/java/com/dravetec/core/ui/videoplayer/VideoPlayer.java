/*
 * ExoPlayer subclass that listens to its own events and forwards them to a single
 * VideoEventsListener. State changes that arrive before a listener is attached are held, keeping
 * only the latest, and are replayed once the listener is set. Entering the ready state with a
 * known duration starts a self-rescheduling task that reports the position every 100 ms whenever
 * it changes. Live streams measure position relative to the current period and force a track
 * override when tracks change. release stops the task and drops the listener, and prepare
 * recreates the handler if it was cleared.
 */
package com.dravetec.core.ui.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.dravetec.core.ui.videoplayer.callbacks.VideoEventsListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

import java.lang.ref.WeakReference;

public class VideoPlayer extends SimpleExoPlayer implements Player.EventListener {

    /**
     * Delay in milliseconds between progress polls.
     */
    private final int progressIntervalMs = 100;
    private Handler handler;
    private VideoEventsListener eventsListener;
    /**
     * Last position reported, so that unchanged positions are not sent again.
     */
    private long lastPosition;
    private final BaseUpdateProgressTask progressTask;
    /**
     * Latest playWhenReady flag and playback state seen while no listener was attached; a newer
     * state overwrites an older one.
     */
    private Pair<Boolean, Integer> pendingState;
    private boolean isLive;
    private TrackSelector trackSelector;

    public VideoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl,
                       boolean isLive, BandwidthMeter bandwidthMeter, DrmSessionManager drmSessionManager) {
        // Player callbacks run on the main looper. new Handler() binds to the constructing
        // thread's Looper, so that thread must have one.
        // The DRM session manager serves the media sources that the player builds itself.
        super(context, renderersFactory, trackSelector, new DefaultMediaSourceFactory(context).setDrmSessionManager(drmSessionManager), loadControl,
                bandwidthMeter, new AnalyticsCollector(Clock.DEFAULT), true, Clock.DEFAULT, Looper.getMainLooper());
        addListener(this);
        this.trackSelector = trackSelector;
        handler = new Handler();
        this.isLive = isLive;
        // The task type is chosen once from isLive, and the same instance is both posted and
        // removed by reference.
        progressTask = isLive ? new LiveUpdateProgressTask(this) : new UpdateProgressTask(this);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        super.prepare(mediaSource);
        // release sets the handler to null, so preparing again after a release needs a fresh
        // handler before the ready state posts the progress task.
        if (handler == null)
            handler = new Handler();
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        super.prepare(mediaSource, resetPosition, resetState);
        if (handler == null)
            handler = new Handler();
    }

    @Override
    public void release() {
        super.release();
        if (handler != null) {
            // The pending progress task is removed before the handler is dropped, so the task
            // cannot post itself again.
            handler.removeCallbacks(progressTask);
            handler = null;
        }
        eventsListener = null;
        pendingState = null;
    }

    public void setUrl(String url) {
    }

    /**
     * A held state is replayed at once, so the listener sees the state the player reached before
     * it was attached.
     */
    public void setVideoEventsListener(VideoEventsListener eventsListener) {
        this.eventsListener = eventsListener;
        if (pendingState != null) {
            handlePlayerState(pendingState.first, pendingState.second);
            pendingState = null;
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Only live players change the track selection here; for other players this callback does
        // nothing.
        if (isLive){
            if (trackSelector instanceof DefaultTrackSelector) {
                DefaultTrackSelector defaultTrackSelector = (DefaultTrackSelector) trackSelector;
                MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = defaultTrackSelector.getCurrentMappedTrackInfo();
                if (currentMappedTrackInfo == null)
                    return;
                // Forces the first track of the renderer at index 2
                TrackGroupArray trackGroups1 = currentMappedTrackInfo.getTrackGroups(2);
                if (trackGroups1 == null || trackGroups1.length == 0)
                    return;
                DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(0, 0);
                // A freshly built parameters object replaces whatever parameters the selector
                // already had, keeping renderer 2 enabled with group 0, track 0 selected.
                defaultTrackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder()
                        .setRendererDisabled(2, false)
                        .setSelectionOverride(2, trackGroups1, override)
                        .build());
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // With no listener the state is stored instead, because handlePlayerState calls
        // eventsListener without a null check.
        if (eventsListener != null) {
            handlePlayerState(playWhenReady, playbackState);
        } else
            pendingState = new Pair<>(playWhenReady, playbackState);
    }

    private void handlePlayerState(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case STATE_BUFFERING:
                eventsListener.onStateBuffering();
                break;
            case STATE_READY:
                eventsListener.onStateReady();
                // A duration of 0 or less, which includes ExoPlayer's negative value for an
                // unknown duration, starts no progress polling.
                if (getDuration() > 0)
                    handler.postDelayed(progressTask, progressIntervalMs);
                if (playWhenReady)
                    eventsListener.onStatePlaying();
                else
                    eventsListener.onStatePaused();
                break;
            case STATE_ENDED:
                eventsListener.onVideoEnded();
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (eventsListener == null)
            return;
        // A stream that fell behind the live window gets its own callback with the cause, while
        // other errors pass only their message. Errors raised with no listener attached are
        // dropped, unlike state changes.
        if (error.getCause() instanceof BehindLiveWindowException)
            eventsListener.onBehindLiveWindow((BehindLiveWindowException) error.getCause());
        else
            eventsListener.onVideoError(error.getLocalizedMessage());
    }

    /**
     * Holds the player weakly, so a posted task does not keep a discarded player reachable.
     */
    private static abstract class BaseUpdateProgressTask implements Runnable{

        WeakReference<VideoPlayer> playerRef;

        BaseUpdateProgressTask(VideoPlayer player){
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void run() {
            if (playerRef.get() == null)
                return;
            VideoPlayer player = playerRef.get();
            long position = getPosition(player);
            // A negative position ends polling because the task is not posted again; polling
            // resumes only when the ready state posts it anew.
            if (position >= 0) {
                if (player.lastPosition != position) {
                    player.eventsListener.onPositionChanged(position);
                    player.lastPosition = position;
                }
                player.handler.postDelayed(this, player.progressIntervalMs);
            }
        }

        protected abstract long getPosition(VideoPlayer player);
    }

    private static class UpdateProgressTask extends BaseUpdateProgressTask {

        UpdateProgressTask(VideoPlayer player){
            super(player);
        }

        @Override
        protected long getPosition(VideoPlayer player) {
            return player.getContentPosition();
        }
    }

    private static class LiveUpdateProgressTask extends BaseUpdateProgressTask {

        private Timeline.Period period = new Timeline.Period();

        LiveUpdateProgressTask(VideoPlayer player){
            super(player);
        }

        @Override
        protected long getPosition(VideoPlayer player) {
            long position = player.getCurrentPosition();
            Timeline currentTimeline = player.getCurrentTimeline();
            // Subtracts the period's offset within the window from the window-relative position,
            // giving the position within the current period. For example, a window position of
            // 50000 with a period offset of 20000 yields 30000. With an empty timeline the raw
            // position is returned.
            return !currentTimeline.isEmpty() ? position - currentTimeline.getPeriod(player.getCurrentPeriodIndex(), period).getPositionInWindowMs() : position;
        }

    }

}
