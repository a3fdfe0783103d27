/*
 * Windowed cast controls: a ViewFlipper with three pages (video at 0, ad at 1, ended temp pass at
 * 2), plus a loading spinner, a background image and a temp pass countdown. Callers change pages
 * with switchToVideoPlayback, switchToAdPlayback and showTempPassEndedState. Each switch acts only
 * when the displayed page actually changes; it then resyncs icons and moves the receiver progress
 * listeners to the page now shown. The tempPassActive and tempPassEnded flags keep the temp pass
 * state while the ad page is up, and switchToVideoPlayback applies them again. Play/pause and
 * full-screen taps from any page come through here to reach the controller and both pages' icons.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.dravetec.core.extensions.ImageExtentionsKt;
import com.dravetec.core.model.amcn.feeds.schema.Images;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;
import com.meltanix.mobile.ui.basecomponents.playback.PlaybackFullScreenHelper;
import com.meltanix.mobile.ui.basecomponents.playback.TempPassCountdownView;

public class CastWindowedControls extends FrameLayout {

    @BindView(R.id.windowedVideoControlsFlipper)
    ViewFlipper windowedVideoControlsFlipper;

    @BindView(R.id.castWindowedVideoState)
    CastWindowedVideoState mCastWindowedVideoState;

    @BindView(R.id.castWindowedAdState)
    CastWindowedAdState mCastWindowedAdState;

    @BindView(R.id.castWindowedTempPassEndedState)
    CastWindowedTempPassEndedState castWindowedTempPassEndedState;

    @BindView(R.id.castLoading)
    ProgressBar castLoading;

    @BindView(R.id.iv_cast_background_thumb)
    ImageView castBackgroundThumb;

    @BindView(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_countdown)
    TempPassCountdownView tempPassCountdownView;

    /**
     * Told after each full-screen tap; while it is null, a tap only swaps the icons.
     */
    private MaximizeMinimizeListener maximizeMinimizeListener;

    /**
     * Set by setTempPassActive; when true, switchToVideoPlayback shows the countdown again.
     */
    private boolean tempPassActive;

    /**
     * Set by showTempPassEndedState even when the ad page defers it; only setTempPassActive(false)
     * clears it.
     */
    private boolean tempPassEnded;


    @SuppressWarnings("unused")
    public CastWindowedControls(Context context) {
        super(context);
        initView();
    }

    @SuppressWarnings("unused")
    public CastWindowedControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressWarnings("unused")
    public CastWindowedControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ButterKnife.bind(inflate(getContext(), R.layout.windowed_cast_controls, this));
        // If an ad is already playing when the view is built, start on the ad page; no listeners
        // are registered here.
        if (ChromeCastController.get().isAdPlaying() && windowedVideoControlsFlipper.getDisplayedChild() != 1) {
            windowedVideoControlsFlipper.setDisplayedChild(1);
        }
    }

    public void switchToVideoPlayback() {
        // The guard stops repeated calls from registering listeners again or resetting icons.
        if (windowedVideoControlsFlipper.getDisplayedChild() != 0) {
            windowedVideoControlsFlipper.setDisplayedChild(0);
            mCastWindowedVideoState.initStartViewValues();
            setUpVideoListeners();
            releaseAdListeners();
            // Restores the countdown that was hidden during the ad; if the pass ended in the
            // meantime, showTempPassEndedState then moves to page 2 and hides it again.
            if (tempPassActive) {
                setTempPassVisibility(true);
            }
            if (tempPassEnded) {
                showTempPassEndedState();
            }
        }
    }

    public void switchToAdPlayback() {
        if (windowedVideoControlsFlipper.getDisplayedChild() != 1) {
            windowedVideoControlsFlipper.setDisplayedChild(1);
            mCastWindowedAdState.initStartViewValues();
            setUpAdListeners();
            releaseVideoListeners();
            // Hides the countdown during ads; tempPassActive is left as is so the video switch can
            // restore it.
            setTempPassVisibility(false);
        }
    }

    private void showTempPassEndedStateView() {
        // Unlike the two other switches, this one does not change listeners or resync icons.
        if (windowedVideoControlsFlipper.getDisplayedChild() != 2) {
            windowedVideoControlsFlipper.setDisplayedChild(2);
            setTempPassVisibility(false);
        }
    }

    public void showLoading(boolean show) {
        // The spinner and the flipper are shown alternately, never together.
        castLoading.setVisibility(show ? VISIBLE : GONE);
        windowedVideoControlsFlipper.setVisibility(show ? GONE : VISIBLE);
    }

    @OnClick({R.id.iv_play_pause_icon, R.id.iv_ad_play_pause_icon})
    public void onPlayPauseClick() {
        // Taps are ignored once the pass has ended, unless the ad page is visible.
        if (!tempPassEnded || mCastWindowedAdState.isVisible()) {
            if (ChromeCastController.get().isPlaying()) {
                ChromeCastController.get().pause();
                // Both pages' icons change together, so the hidden page is already correct when
                // the flipper moves to it.
                setStatePaused();
            } else {
                ChromeCastController.get().play();
                setStatePlaying();
            }
        }
    }

    public void setCastBackground(Images images) {
        setBackgroundImage(images);
    }

    private void setBackgroundImage(Images images) {
        // With null images, an empty url is passed to loadImage.
        String url = images != null ? Util.getImageWideUrl(images, false) : "";
        ImageExtentionsKt.loadImage(castBackgroundThumb, url, 5);
    }

    public CastWindowedVideoState getCastWindowedVideoState() {
        return mCastWindowedVideoState;
    }

    public CastWindowedAdState getCastWindowedAdState() {
        return mCastWindowedAdState;
    }

    public CastWindowedTempPassEndedState getCastWindowedTempPassEndedState() {
        return castWindowedTempPassEndedState;
    }

    public void setStatePaused() {
        mCastWindowedVideoState.setStatePaused();
        mCastWindowedAdState.setStatePaused();
    }

    public void setStatePlaying() {
        mCastWindowedVideoState.setStatePlaying();
        mCastWindowedAdState.setStatePlaying();
    }

    public void updateFullScreenButtons(boolean isFullScreen) {
        mCastWindowedVideoState.getMaximizeMinimize().setImageResource(isFullScreen ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen);
        mCastWindowedAdState.getMaximizeMinimize().setImageResource(isFullScreen ? R.drawable.ic_fullscreen_exit : R.drawable.ic_fullscreen);
    }

    public void setVideoData(Post post) {
        // For "video_extra" posts, only slot 1 is lowercased and the third value is empty; for
        // other posts, slots 1 and 2 are lowercased and slot 3 is passed as is.
        if (post.getPostType().equals("video_extra")) {
            mCastWindowedVideoState
                    .setVideoData(Util.getTextValue(post, "layout_video_player", "slot_1").toLowerCase(), Util.getTextValue(post, "layout_video_player", "slot_2"), "");

        } else {
            mCastWindowedVideoState
                    .setVideoData(Util.getTextValue(post, "layout_video_player", "slot_1").toLowerCase(), Util.getTextValue(post, "layout_video_player", "slot_2").toLowerCase(), Util.getTextValue(post, "layout_video_player", "slot_3"));
        }
    }

    private void setUpVideoListeners() {
        mCastWindowedVideoState.setUpdateProgressBarListener();
    }

    private void releaseVideoListeners() {
        mCastWindowedVideoState.releaseListeners();
    }

    private void setUpAdListeners() {
        mCastWindowedAdState.setUpdateProgressBarListener();
    }

    private void releaseAdListeners() {
        mCastWindowedAdState.releaseListeners();
    }

    public void setUpListeners() {
        setUpVideoListeners();
        setUpAdListeners();
    }

    public void releaseAllTasksAndListeners() {
        releaseVideoListeners();
        releaseAdListeners();
    }

    public void setCastingToMessage() {
        mCastWindowedAdState.setCastingTo();
        mCastWindowedVideoState.setCastingTo();
        castWindowedTempPassEndedState.setCastingTo();
    }

    public void showBackArrow() {
        mCastWindowedVideoState.back.setVisibility(View.VISIBLE);
        mCastWindowedAdState.adBack.setVisibility(View.VISIBLE);
    }

    public void setFullScreenOnly(boolean fullscreenOnly) {
        mCastWindowedVideoState.maximizeMinimize.setVisibility(fullscreenOnly ? View.GONE : View.VISIBLE);
        // Gives the same result as the line above, with the condition written the other way round.
        mCastWindowedAdState.maximizeMinimize.setVisibility(!fullscreenOnly ? View.VISIBLE : View.GONE);
    }

    public void setPlayingPost(Post playingPost) {
        mCastWindowedVideoState.setPlayingPost(playingPost);
    }

    public void setOnBackClickListener(Activity activity) {
        mCastWindowedVideoState.setBackbuttonClickListener(activity);
        mCastWindowedAdState.setBackbuttonClickListener(activity);
    }

    @SuppressWarnings("unused")
    @Optional
    @OnClick({R.id.go_to_full_screen, com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_exit_full_screen, R.id.ad_go_to_full_screen})
    public void gotoFullScreenClicked() {
        // The icons flip to the opposite of the current state before the listener runs: when not
        // in full screen, the exit icon appears.
        updateFullScreenButtons(!PlaybackFullScreenHelper.get().isFullScreen());
        if (maximizeMinimizeListener != null) {
            maximizeMinimizeListener.onClick();
        }
    }

    /**
     * Turning the pass off forces the video page. tempPassEnded is cleared before that switch, so
     * the switch does not turn back to the ended page.
     */
    public void setTempPassActive(boolean active) {
        tempPassActive = active;
        if (!tempPassActive) {
            tempPassEnded = false;
            switchToVideoPlayback();

        }
        setTempPassVisibility(active);
        mCastWindowedVideoState.setTempPassIsActive(active);
    }

    public void updateTempPassProgress(long remaining, long duration) {
        tempPassCountdownView.setProgress(remaining, duration);
    }

    private void setTempPassVisibility(boolean isVisible) {
        tempPassCountdownView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void showTempPassEndedState() {
        tempPassEnded = true;
        // While the ad page is shown, only the flag is recorded; switchToVideoPlayback applies it
        // after the ad.
        if (mCastWindowedAdState.isVisible()) {
            return;
        }
        showTempPassEndedStateView();
        // showTempPassEndedStateView hides the countdown only when it flips the page; this line
        // also covers the case where page 2 is already shown.
        setTempPassVisibility(false);
    }

    public void setMaximizeMinimizeListener(MaximizeMinimizeListener maximizeMinimizeListener) {
        this.maximizeMinimizeListener = maximizeMinimizeListener;
    }

    public interface MaximizeMinimizeListener {
        void onClick();
    }
}
