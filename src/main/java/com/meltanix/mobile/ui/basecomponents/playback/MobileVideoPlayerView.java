/*
 * A FrameLayout that inflates the player layout, binds its child views, and turns taps, seek-bar
 * drags and full-screen requests into calls on a PlaybackController. The controller comes from the
 * lifecycle listener, or is created and handed back to it. So
 * setPlaybackControllerLifecycleListener must come before initPlayback, and initPlayback must come
 * before every method that delegates to playbackController. Temp pass state is kept in
 * tempPassActive and tempPassEnded, and isPlayAllowed uses it to gate playback commands. Once the
 * pass has ended, seek-bar changes and control-visibility callbacks put the ended overlay back.
 * The closed-caption choice is stored in SharedPreferences under "closed_captions" and restored by
 * setSharePreferences.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.dravetec.core.adobe.temppass.TempPassManager;
import com.dravetec.core.analytics.VideoStartType;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.PlaybackController;
import com.dravetec.core.ui.RelatedVideoCallback;
import com.dravetec.core.ui.videoplayer.Controls;
import com.dravetec.core.ui.videoplayer.VideoPlayer;
import com.dravetec.core.ui.videoplayer.callbacks.VideoEndedCallback;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.google.android.exoplayer2.ui.PlayerView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with its own child controls as their visibility, auto-advance and seek-bar
 * listener. Their callbacks therefore land in the overridden methods below.
 */
public class MobileVideoPlayerView
        extends FrameLayout
        implements PlaybackController.CaptionsInteraction,
        Controls.ControlVisibilityChangedListener,
        MobileAutoAdvanceListener,
        SeekBarProgressListener {

    @BindView(R.id.simple_exo_player_view)
    PlayerView playerView;
    @BindView(R.id.video_controls)
    MobileVideoControls videoControls;
    @BindView(R.id.video_ad_controls)
    MobileVideoAdControls videoAdControls;
    @BindView(R.id.temp_pass_controls)
    TempPassControls tempPassControls;
    @BindView(R.id.loading_group)
    ViewGroup loadingGroup;
    @BindView(R.id.ad_go_to_full_screen)
    ImageView adGoToFullScreen;
    @BindView(R.id.go_to_full_screen)
    ImageView goToFullScreen;
    @BindView(R.id.temp_pass_countdown)
    TempPassCountdownView tempPassCountdownView;
    /**
     * Written only by gotoFullScreenClicked, as the inverse of the shared helper's current
     * full-screen state.
     */
    private boolean fullScreen;
    @BindView(R.id.iv_thumb)
    ImageView ivVideoThumbnail;

    /**
     * Passed to setViews only when an existing controller is reused. A newly created controller
     * always gets false.
     */
    private boolean restorePlayback;
    /**
     * Source and store of the PlaybackController that outlives this view. release() clears it, so
     * it must be set again before the next initPlayback.
     */
    private PlaybackController.VideoControllerLifecycleListener playbackControllerLifecycleListener;
    private PlaybackController playbackController;
    private FullScreenRequestListener fullScreenRequestListener;
    private SharedPreferences sharedPreferences;
    /**
     * When true, the countdown view is shown again each time the content controls become visible.
     */
    private boolean tempPassActive;
    /**
     * Set by showTempPassEndedState and cleared only by setTempPassActive(false). While it is
     * true, isPlayAllowed blocks playback unless the ad controls are visible.
     */
    private boolean tempPassEnded;

    /**
     * Hides the ad counter only while a pre-roll is playing. Otherwise the counter is always
     * shown.
     */
    private boolean hideAdCounter;

    public MobileVideoPlayerView(Context context) {
        super(context);
        initViews();
    }

    public MobileVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MobileVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    public MobileVideoPlayerView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setRestorePlayback(boolean restorePlayback) {
        this.restorePlayback = restorePlayback;
    }

    public void setPlaybackControllerLifecycleListener(
            PlaybackController.VideoControllerLifecycleListener playbackControllerLifecycleListener) {
        this.playbackControllerLifecycleListener = playbackControllerLifecycleListener;
    }

    /**
     * inflate with this as root attaches the layout to this view and returns this view, so
     * ButterKnife.bind fills this object's fields. The listeners must be registered after binding,
     * because the control fields are null before it.
     */
    private void initViews() {
        View rootView = inflate(getContext(), R.layout.layout_mobile_video_player, this);
        ButterKnife.bind(rootView);
        videoControls.setControlVisibilityChangedListener(this);
        videoControls.setMobileAutoAdvanceListener(this);
        videoAdControls.setControlVisibilityChangedListener(this);

        // On tablets, the full-screen icons start out matching the shared helper's state rather
        // than the default icon.
        if (MobileAppClass.Companion.isTablet()) {
            updateFullScreenButtons(com.meltanix.mobile.ui.basecomponents.playback.PlaybackFullScreenHelper.get().isFullScreen());
        }
    }

    /**
     * restorePlayback is stored before initPlaybackControllerIfNeeded reads it. The captions
     * callback is set only after the controller has been resolved.
     */
    public void initPlayback(boolean restorePlayback) {
        videoControls.setProgressListener(this);
        this.restorePlayback = restorePlayback;
        initPlaybackControllerIfNeeded();
        playbackController.setCaptionsCallback(this);
    }

    public void bindPlayerWithView(VideoPlayer player) {
        if (player != null) {
            playerView.setPlayer(player);
        }
    }

    /**
     * Detaches the player from the view but keeps the controller, unlike release().
     */
    public void softRelease() {
        if (playerView != null) {
            playerView.setPlayer(null);
        }
    }

    /**
     * A controller already held by the listener is rebound to this view's controls, and its
     * analytics are pointed at this playerView; restorePlayback is passed on. Otherwise a new
     * controller is built and given to the listener so later views can reuse it.
     */
    public void initPlaybackControllerIfNeeded() {
        playbackController = playbackControllerLifecycleListener.getPlaybackController();
        if (playbackController == null) {
            playbackController = new PlaybackController(videoControls,
                    videoAdControls, loadingGroup, ivVideoThumbnail, false);
            playbackControllerLifecycleListener.setPlaybackController(
                    playbackController);
        } else {
            if (playbackController.getVideoAnalytics() != null) {
                playbackController.getVideoAnalytics()
                        .setVideoView(playerView);
            }
            playbackController.setViews(videoControls, videoAdControls, loadingGroup, ivVideoThumbnail, restorePlayback);
        }
    }

    public boolean isPlaying() {
        return playbackController != null && playbackController.isPlaying();
    }

    /**
     * Releases the controller and unregisters it from the lifecycle listener. Afterwards, methods
     * that delegate to playbackController need a fresh listener and initPlayback.
     */
    public void release() {
        playbackController.release();
        playbackController = null;

        if (playbackControllerLifecycleListener != null) {
            playbackControllerLifecycleListener.removePlaybackController();
            playbackControllerLifecycleListener = null;
        }
        fullScreenRequestListener = null;
    }

    public void initRelatedSwimLane(ArrayList<Post> dataList, String videoTitle,
                                    RelatedVideoCallback callback) {
        videoControls.setupRelatedVideosAdapter(dataList, videoTitle, callback);
    }

    public void setOnVideoEndedCallback(VideoEndedCallback onVideoEndedCallback) {
        playbackController.setOnVideoEndedCallback(onVideoEndedCallback);
    }

    public void setThumbnailsList(List<String> thumbnailUrls) {
        playbackController.setThumbnailsList(thumbnailUrls);
    }

    public void setVideoControllerErrorListener(
            PlaybackController.VideoControllerErrorListener videoControllerErrorListener) {
        playbackController.setVideoControllerErrorListener(videoControllerErrorListener);
    }

    /**
     * Does nothing while the temp pass overlay is showing, so the ended state is not covered by
     * the playback controls.
     */
    public void showControls() {
        if (!tempPassControls.isVisible()) {
            showPlaybackControls(false);
        }
    }

    private void showPlaybackControls(boolean ignoreAutoHideDelay) {
        playbackController.showControls(ignoreAutoHideDelay);
    }

    public void hideControls() {
        hideControls(false);
    }

    public void hideControls(boolean ignoreAutoHideDelay) {
        playbackController.hideControls(ignoreAutoHideDelay);
    }

    public boolean isControlsVisible() {
        return playbackController.isCurrentControlsVisible();
    }

    public boolean isRelatedVideosVisible() {
        return videoControls.isRelatedSwimLaneVisible();
    }

    public void setRelatedVideosVisible(boolean relatedVideosVisible) {
        videoControls.setRelatedVideosVisible(relatedVideosVisible);
    }

    /**
     * Persists the choice so setSharePreferences can restore it later. setSharePreferences must
     * therefore have been called first.
     */
    @Override
    public void setCaptionsEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean("closed_captions", enabled).apply();
        setSubtitleVisible(enabled);
    }

    private void setSubtitleVisible(boolean visible) {
        if (visible) {
            playerView.getSubtitleView()
                    .setVisibility(View.VISIBLE);
        } else {
            playerView.getSubtitleView()
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored flag, defaulting to false. It pushes the flag both to the controller's
     * initial captions state and to the subtitle view, so the two agree from the start.
     */
    public void setSharePreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        boolean captionsEnabled = this.sharedPreferences.getBoolean("closed_captions", false);
        playbackController.setInitCaptionsState(captionsEnabled);
        setSubtitleVisible(captionsEnabled);
    }

    public void setFullScreenRequestListener(FullScreenRequestListener fullScreenRequestListener) {
        this.fullScreenRequestListener = fullScreenRequestListener;
    }

    public long getContentDuration() {
        return playbackController.getContentDuration();
    }

    public long getCurrentContentPosition() {
        return playbackController.getCurrentContentPosition();
    }

    public long calculateBookmarkPosition() {
        return playbackController.calculateBookmarkPosition();
    }

    public Observable<Long> getProgressObservable() {
        return playbackController.getProgressObservable();
    }

    public void play() {
        if (isPlayAllowed()) {
            playbackController.play();
        }
    }

    public void pause() {
        playbackController.pause();
    }

    /**
     * Bound to both the content and the ad play/pause icons.
     */
    @SuppressWarnings("unused")
    @OnClick({R.id.iv_play_pause_icon, R.id.iv_ad_play_pause_icon})
    public void onPlaybackIconClick() {
        if (isPlayAllowed()) {
            playbackController.playPause();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.iv_rewind_icon)
    public void onRewindIconClick() {
        // Goes back 15000 ms, clamped at 0. For example, position 10000 gives -5000, which becomes
        // 0. Playback then toggles only if isPlayAllowed.
        long seekTo = getCurrentContentPosition() - 15000;
        // check if on content start
        if (seekTo < 0) {
            seekTo = 0;
        }
        playbackController.jumpTo(seekTo, true);
        if (isPlayAllowed()) {
            playbackController.playPause();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.iv_forward_icon)
    public void onForwardIconClick() {
        // Goes forward 15000 ms, clamped to the duration. For example, with duration 600000 and
        // position 590000, 605000 becomes 600000.
        long currentPosition = playbackController.getCurrentContentPosition();
        long seekTo = currentPosition + 15000;

        // check if on content end
        if (seekTo > playbackController.getContentDuration()) {
            seekTo = playbackController.getContentDuration();
        }
        playbackController.jumpTo(seekTo, false);
        if (isPlayAllowed()) {
            playbackController.playPause();
        }
    }

    /**
     * When temp pass is allowed and has ended, and no ad controls are visible, a seek re-shows the
     * ended overlay instead of jumping.
     */
    @Override
    public void onProgressChanged(long progress, boolean fromUser) {
        if (TempPassManager.isTempPassAllowed() && tempPassEnded
                && !videoAdControls.isVisible()) {
            showTempPassEndedState();
        } else {
            playbackController.jumpTo(progress, fromUser);
        }
    }

    /**
     * Passes true for ignoreAutoHideDelay while the user drags the seek bar.
     */
    @Override
    public void onStartTrackingTouch() {
        showPlaybackControls(true);
    }

    /**
     * Toggles playback and hides the controls with ignoreAutoHideDelay true, but only when
     * isPlayAllowed.
     */
    @Override
    public void onStopTrackingTouch() {
        if (isPlayAllowed()) {
            playbackController.playPause();
            hideControls(true);
        }
    }

    /**
     * Implemented by the host. It receives the requested full-screen state and the analytics
     * listener.
     */
    public interface FullScreenRequestListener {
        void forceOrientationChange(boolean fullScreen, VideoAnalyticsListener videoAnalyticsListener);
    }

    public void setVideoData(String screenTitle, String title, String subtitle,
                             boolean autoPlay) {
        videoControls.setVideoData(screenTitle, title, subtitle, autoPlay);
    }

    @Optional
    @OnClick({R.id.ad_go_to_full_screen, R.id.go_to_full_screen, R.id.temp_pass_ended_exit_full_screen})
    public void gotoFullScreenClicked() {
        fullScreen = !com.meltanix.mobile.ui.basecomponents.playback.PlaybackFullScreenHelper.get().isFullScreen();
        updateFullScreenButtons(fullScreen);
        fullScreenRequestListener.forceOrientationChange(fullScreen, getVideoAnalytics());
    }

    /**
     * Both the ad and the content buttons get the same icon, so they never disagree.
     */
    public void updateFullScreenButtons(boolean isFullScreen) {
        adGoToFullScreen.setImageResource(isFullScreen
                ? R.drawable.ic_fullscreen_exit
                : R.drawable.ic_fullscreen);
        goToFullScreen.setImageResource(isFullScreen
                ? R.drawable.ic_fullscreen_exit
                : R.drawable.ic_fullscreen);
    }

    public boolean isLoadingViewVisible() {
        return playbackController.isLoadingViewVisible();
    }

    public VideoAnalyticsListener getVideoAnalytics() {
        return playbackController.getVideoAnalytics();
    }

    /**
     * The analytics object gets this playerView before it is handed to the controller.
     */
    public void setVideoAnalytics(VideoAnalyticsListener videoAnalytics,
                                  String pid,
                                  VideoStartType videoStartType,
                                  boolean pausedAds) {
        if (videoAnalytics != null) {
            videoAnalytics.setVideoView(playerView);
        }
        playbackController.setVideoAnalytics(videoAnalytics, pid, videoStartType, pausedAds);
    }

    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    public void setVideoThumbnail(String url) {
        ImageExtentionsKt.loadImage(ivVideoThumbnail, url, 5);
    }

    public void lockScreen() {
        playbackController.lockScreen();
    }

    public void unlockScreen() {
        playbackController.unlockScreen();
    }

    public void showThumb(boolean showThumb) {
        ivVideoThumbnail.setVisibility(showThumb
                ? View.VISIBLE :
                View.GONE);
    }

    public MobileVideoControls getVideoControls() {
        return videoControls;
    }

    public MobileVideoAdControls getVideoAdControls() {
        return videoAdControls;
    }

    public TempPassControls getTempPassControls() {
        return tempPassControls;
    }

    public long getTempPassProgress() {
        return tempPassCountdownView.getTempPassProgress();
    }

    /**
     * Deactivating hides the temp pass controls and clears tempPassEnded, which makes playback
     * allowed again.
     */
    public void setTempPassActive(boolean tempPassActive) {
        this.tempPassActive = tempPassActive;

        if (!tempPassActive) {
            tempPassControls.setVisibility(GONE);
            tempPassEnded = false;
        }
        setTempPassCountdownVisible(tempPassActive);

        videoControls.setTempPassIsActive(tempPassActive);
    }

    /**
     * The flag is set before the ad check. During an ad this returns early, and the next
     * onControlVisibilityChanged, seeing the flag, calls back in to apply the overlay.
     */
    public void showTempPassEndedState() {
        tempPassEnded = true;
        if (playbackController.isAdPlayback()) {
            return;
        }
        // Stops playback, hides every other overlay, and leaves only the temp pass controls and
        // the thumbnail visible.
        playbackController.stop();
        tempPassCountdownView.setVisibility(GONE);
        videoAdControls.setVisibility(GONE);
        videoControls.setVisibility(GONE);
        tempPassControls.setVisibility(VISIBLE);
        loadingGroup.setVisibility(GONE);
        showThumb(true);
    }

    public void updateTempPassProgress(long totalDuration, long progress) {
        tempPassCountdownView.setProgress(totalDuration, progress);
    }

    /**
     * Order matters. The countdown is first hidden for ads or shown for active-pass content, then
     * the ended overlay is reasserted, then the ad counter is updated.
     */
    @Override
    public void onControlVisibilityChanged() {
        if (videoAdControls.isVisible()) {
            setTempPassCountdownVisible(false);
        } else if (tempPassActive && videoControls.isVisible()) {
            setTempPassCountdownVisible(true);
        }
        if (tempPassEnded) {
            showTempPassEndedState();
        }

        if (playbackController.isCurrentlyPreRollPlaying() && hideAdCounter) {
            videoAdControls.hideAdsCounter();
        } else {
            videoAdControls.showAdsCounter();
        }
    }

    /**
     * True unless the temp pass has ended. Visible ad controls are the one exception, so ads stay
     * controllable.
     */
    private boolean isPlayAllowed() {
        return !tempPassEnded || videoAdControls.isVisible();
    }

    private void setTempPassCountdownVisible(boolean visible) {
        tempPassCountdownView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void needToHideAdCounter(boolean hide) {
        hideAdCounter = hide;
    }

    //AutoAdvance

    @Override
    public void onAutoAdvanceSelected(long position, VideoAnalyticsListener.AutoAdvanceEventType eventType) {
        // An auto-advance selection is handled as the end of the current video.
        playbackController.onVideoEnded();
    }

    @Override
    public void showAutoAdvanceControls() {
        playbackController.showControls();
    }

    /**
     * Passes the credits start time to the controls as the point where auto-advance activates.
     */
    public void setAutoAdvanceCreditsStartTime(long creditsStartTime) {
        videoControls.setActivationTime(creditsStartTime);
    }
}
