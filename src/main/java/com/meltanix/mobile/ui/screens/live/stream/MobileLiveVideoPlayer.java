/*
 * Live-stream player view that inflates the ExoPlayer PlayerView, the live and ad control
 * overlays, a loading indicator and the temp pass views, then routes taps and caption settings
 * through a PlaybackController. The controller exists only between initPlayback and release, and
 * most methods dereference it directly, so initPlayback must run first. setSharePreferences must
 * also precede setCaptionsEnabled. setTempPassActive shows or hides the countdown and sign-in
 * text, while enterTempPassEndedState pauses playback and swaps the controls for the temp pass
 * controls. The tempPassActive flag keeps that swap in force through onControlVisibilityChanged.
 */
package com.meltanix.mobile.ui.screens.live.stream;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.ui.PlaybackController;
import com.dravetec.core.ui.videoplayer.Controls;
import com.dravetec.core.ui.videoplayer.VideoPlayer;
import com.dravetec.core.ui.videoplayer.callbacks.LivePlayerErrorListener;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;
import com.meltanix.mobile.ui.basecomponents.playback.TempPassControls;
import com.meltanix.mobile.ui.basecomponents.playback.TempPassCountdownView;
import com.google.android.exoplayer2.ui.PlayerView;

public class MobileLiveVideoPlayer extends FrameLayout
        implements PlaybackController.CaptionsInteraction,
                   Controls.ControlVisibilityChangedListener {

    @BindView(R.id.video_controls)
    MobileLiveVideoControls videoControls;
    @BindView(R.id.fl_ad_controls)
    MobileLiveAdControls adControls;
    @BindView(R.id.simple_exo_player_view)
    PlayerView exoPlayerView;
    @BindView(R.id.loading_indicator)
    View loadingView;
    /**
     * Bound by the same ids that MobileLiveVideoControls uses; clicks on these ids are handled by
     * this class.
     */
    @BindView(R.id.go_to_full_screen)
    ImageView fullScreenButton;
    @BindView(R.id.iv_play_pause_icon)
    ImageView playPauseIcon;
    @BindView(R.id.temp_pass_controls)
    TempPassControls tempPassControls;
    @BindView(R.id.temp_pass_countdown)
    TempPassCountdownView tempPassCountdownView;

    private PlaybackController playbackController;

    /**
     * gotoFullScreen calls this without a null check, so it must be set before the icon is tapped.
     */
    private MobileLiveVideoControls.OnFullScreenIconClickListener fullScreenIconClickListener;
    private SharedPreferences preferences;

    /**
     * Set to true only by enterTempPassEndedState and back to false only by
     * setTempPassActive(false); while true, play/pause taps need visible controls.
     */
    private boolean tempPassActive;

    public MobileLiveVideoPlayer(Context context) {
        super(context);
        initViews();
    }

    public MobileLiveVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MobileLiveVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MobileLiveVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    private void initViews() {
        ButterKnife.bind(FrameLayout.inflate(getContext(), R.layout.layout_mobile_live_video_player, this));
        // Lets onControlVisibilityChanged reapply the temp pass ended state whenever the controls
        // change visibility.
        videoControls.setControlVisibilityChangedListener(this);
    }

    public void initPlayback(ImageView posterImageView) {
        // A repeat call keeps the existing controller and only swaps in the views, such as a new
        // poster image. After release, a fresh controller is created.
        if (playbackController == null) {
            playbackController = new PlaybackController(videoControls,
                                                        adControls,
                                                        loadingView,
                                                        posterImageView,
                                                        true);
        } else {
            playbackController.setViews(videoControls,
                                        adControls,
                                        loadingView,
                                        posterImageView,
                                        true);
        }
        // Registered on both paths so caption changes from the controller come back to
        // setCaptionsEnabled.
        playbackController.setCaptionsCallback(this);
    }

    @OnClick(R.id.go_to_full_screen)
    public void gotoFullScreen(View view) {
        // The tapped view is the full-screen button. This throws NullPointerException if the
        // listener or the controller is unset.
        fullScreenIconClickListener.onFullScreenIconClicked((ImageView) view, playbackController.getVideoAnalytics());
    }

    @OnClick(R.id.iv_play_pause_icon)
    public void onPlaybackIconClick() {
        // Example: with tempPassActive false, a tap toggles play/pause; once the ended state is
        // set, a tap toggles only if videoControls is VISIBLE.
        if (isPlaybackAllowed()) {
            playbackController.playPause();
        }
    }

    public void setFullScreenIconState(boolean isFullScreenEnabled) {
        fullScreenButton.setImageResource(isFullScreenEnabled ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen);
    }

    public void setFullScreenIconClickListener(MobileLiveVideoControls.OnFullScreenIconClickListener fullScreenIconClickListener) {
        this.fullScreenIconClickListener = fullScreenIconClickListener;
    }

    public void setVideoAnalytics(VideoAnalyticsListener videoAnalytics) {
        // Only a non-null listener is attached to the PlayerView, but the controller receives the
        // value either way, null included.
        if (videoAnalytics != null) {
            videoAnalytics.setVideoView(exoPlayerView);
        }
        playbackController.setVideoAnalytics(videoAnalytics, null,
                null, false);
    }

    public void showControls() {
        // Skipped while the temp pass controls report themselves visible, so the normal controls
        // cannot reappear over them.
        if (!tempPassControls.isVisible()) {
            playbackController.showControls();
        }
    }

    public void hideControls() {
        playbackController.hideControls();
    }

    public boolean isControlsVisible() {
        return playbackController.isCurrentControlsVisible();
    }

    public void release() {
        // After this, calls such as play or hideControls throw until initPlayback runs again;
        // isPlaying instead returns false.
        playbackController.release();
        playbackController = null;
    }

    public void updateTempPassProgress(long current, long end) {
        // The countdown stays hidden while a cast session is connected, but its progress keeps
        // updating.
        tempPassCountdownView.setVisibility(ChromeCastController.get().isConnected() ? GONE : VISIBLE);
        tempPassCountdownView.setProgress(current, end);
    }

    public long getTempPassProgress() {
        return tempPassCountdownView.getTempPassProgress();
    }

    public void setTempPassActive(boolean enabled) {
        // Enabling does not set tempPassActive; only disabling clears the flag and hides the temp
        // pass controls.
        if (!enabled) {
            tempPassControls.setVisibility(GONE);
            tempPassActive = false;
        }
        setTempPassCountdownVisible(enabled);
        videoControls.setTempPassIsActive(enabled);
    }

    private void enterTempPassEndedState() {
        // The flag is set first, so control visibility changes from here on reapply this state.
        tempPassActive = true;
        playbackController.pause();
        tempPassCountdownView.setVisibility(GONE);
        videoControls.setVisibility(GONE);
        tempPassControls.setVisibility(VISIBLE);
    }

    public void showTempPassEndedState(String bgUrl) {
        enterTempPassEndedState();
        tempPassControls.loadBgPreview(bgUrl);
    }

    @Override
    public void setCaptionsEnabled(boolean isEnabled) {
        // apply() writes asynchronously, under the same key that setSharePreferences reads back.
        preferences.edit().putBoolean("closed_captions", isEnabled).apply();
        setSubtitlesVisible(isEnabled);
    }

    public void setSharePreferences(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
        // Defaults to false when nothing is stored. The value seeds both the controller's initial
        // caption state and the subtitle view, and the controller must already exist.
        boolean isCaptionsEnabled = this.preferences.getBoolean("closed_captions", false);
        playbackController.setInitCaptionsState(isCaptionsEnabled);
        setSubtitlesVisible(isCaptionsEnabled);
    }

    public void play() {
        playbackController.play();
    }

    public void pause() {
        playbackController.pause();
    }

    public void stop() {
        playbackController.stop();
    }

    public boolean isPlaying() {
        // The only accessor that tolerates a missing controller.
        return playbackController != null && playbackController.isPlaying();
    }

    public void setLivePlayerErrorListener(LivePlayerErrorListener errorListener) {
        playbackController.setLivePlayerErrorListener(errorListener);
    }

    private void setSubtitlesVisible(boolean isEnabled) {
        if (isEnabled) {
            exoPlayerView.getSubtitleView().setVisibility(VISIBLE);
        } else {
            exoPlayerView.getSubtitleView().setVisibility(GONE);
        }
    }

    public void bindPlayerWithView(VideoPlayer videoPlayer) {
        // A null player is ignored, so detaching goes through softRelease.
        if (videoPlayer != null) {
            exoPlayerView.setPlayer(videoPlayer);
        }
    }

    /**
     * Detaches the player from the view but, unlike release, keeps the controller.
     */
    public void softRelease() {
        if (exoPlayerView != null) {
            exoPlayerView.setPlayer(null);
        }
    }

    private boolean isPlaybackAllowed() {
        return !tempPassActive || videoControls.isVisible();
    }

    private void setTempPassCountdownVisible(boolean enabled) {
        tempPassCountdownView.setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    public void onControlVisibilityChanged() {
        // Any show or hide of the controls while the flag is set pauses playback and hides them
        // again.
        if (tempPassActive) {
            enterTempPassEndedState();
        }
    }
}
