/*
 * A mobile player control overlay that inflates its own layout, binds its child views and passes
 * playback state (duration, position, trick-play, ad points, thumbnails) on to a duration bar. It
 * also runs an auto-advance countdown. Once setActivationTime has set a threshold and an
 * auto-advance listener is present, a setCurrentTime call with visible controls at or past that
 * threshold hides the play and seek icons, shows the next-episode and watch-credits buttons, and
 * starts a one-second Timer whose ticks are posted to the UI thread. Either button, or the count
 * reaching zero, ends it through cancelAutoAdvance. That method resets the counter, the task and
 * the activation time, so a new activation time is needed before the countdown can run again. The
 * caption button flips the caption state and notifies the CaptionListener, which must be set
 * before the button is tapped.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.dravetec.core.ui.videoplayer.Controls;
import com.dravetec.core.ui.videoplayer.callbacks.CaptionListener;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MobileVideoControls extends Controls {

  /**
   * 1000 ms, used as both the initial delay and the period of the countdown timer.
   */
  private static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1l);
  @BindView(R.id.duration_bar) MobileDurationBar durationBar;
  @BindView(R.id.iv_play_pause_icon) ImageView playPauseIcon;
  @BindView(R.id.cc) ImageView closedCaptions;
  @BindView(R.id.show_name) TextView showName;
  @BindView(R.id.season_episode) TextView seasonEpisode;
  @BindView(R.id.episode_name) CustomTextView episodeName;
  @BindView(R.id.playback_info_container) LinearLayout mPlayerInfoContainer;
  @BindView(R.id.castToDeviceVideoControls) ChromeCastButton castToDeviceVideoControls;
  @BindView(com.wetv.WEtviPhoneApp.R.id.sign_in_info) TextView signInInfo;
  @BindView(R.id.tvWatchCredits) CustomTextView tvWatchCredits;
  @BindView(R.id.tvNextEpisode) CustomTextView tvNextEpisode;
  @BindView(R.id.parentConstraintLayout) ConstraintLayout parentConstraintLayout;

  private boolean relatedVideosVisible = false;
  private CaptionListener captionListener;
  private boolean captionsEnabled;
  private MobileAutoAdvanceListener autoAdvanceListener;
  /**
   * Seconds shown on the next-episode button; each tick lowers it by one from 5, and
   * cancelAutoAdvance puts it back to 5.
   */
  private int countdownSeconds = 5;
  /**
   * Non-null only while a countdown is scheduled; maybeStartCountdown checks it so frequent
   * position updates do not start a second countdown.
   */
  private TimerTask countdownTask = null;
  /**
   * Playback position at or after which the countdown starts, in the same unit as the currentTime
   * given to setCurrentTime; null keeps the countdown off.
   */
  private Long activationTime = null;

  public MobileVideoControls(Context context) {
    super(context);
    initViews();
  }

  public MobileVideoControls(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public MobileVideoControls(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private void initViews() {
    // Inflating attaches the layout to this view, so it has to come before binding and before any
    // bound field is touched below.
    View view = FrameLayout.inflate(getContext(), R.layout.layout_mobile_video_controls, this);
    ButterKnife.bind(view);

    MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setFullScreenPlayerInfoColors(seasonEpisode);
    showName.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
    episodeName.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
    ChromeCastController.get().setupMediaRouteButton(getContext(), castToDeviceVideoControls);

    tvNextEpisode.setOnClickListener(this::onNextEpisodeClicked);
    tvWatchCredits.setOnClickListener(this::onWatchCreditsClicked);
  }

  /**
   * Does nothing without an auto-advance listener, and the countdown keeps running in that case;
   * otherwise it reports an active choice with the remaining time, e.g. a click showing 3 seconds
   * reports 3000 ms.
   */
  private void onNextEpisodeClicked(View view) {
    if (autoAdvanceListener != null) {
      // Read before cancelAutoAdvance puts the counter back to 5.
      long remainingMillis = TimeUnit.SECONDS.toMillis(countdownSeconds);
      cancelAutoAdvance();
      autoAdvanceListener.onAutoAdvanceSelected(remainingMillis, VideoAnalyticsListener.AutoAdvanceEventType.active);
    }
  }

  private void onWatchCreditsClicked(View view) {
    cancelAutoAdvance();
  }

  /**
   * Clones the current constraints so only the start edge of the watch-credits button changes: the
   * parent start when fullscreen, otherwise the end of autoAdvanceGuideline.
   */
  public void setAutoAdvanceButtonsFullscreenState(boolean isFullscreen) {
    ConstraintSet set = new ConstraintSet();
    set.clone(parentConstraintLayout);
    if (isFullscreen) {
      set.connect(R.id.tvWatchCredits, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
    } else {
      set.connect(R.id.tvWatchCredits, ConstraintSet.START, R.id.autoAdvanceGuideline, ConstraintSet.END);
    }
    set.applyTo(parentConstraintLayout);
    parentConstraintLayout.requestLayout();
  }

  public void setActivationTime(Long activationTime) {
    this.activationTime = activationTime;
  }

  private void maybeStartCountdown(Long currentTime) {

    if (autoAdvanceListener == null) {
      return;
    }

    // All three must hold: a threshold is set, no countdown is already running, and playback has
    // reached the threshold.
    if (activationTime != null && countdownTask == null && currentTime >= activationTime) {
      setPlaybackControlsVisible(false);
      setAutoAdvanceButtonsVisible(true);
      tvNextEpisode.setText(
          String.format(getContext().getString(R.string.next_episode_countdown), countdownSeconds)
      );

      autoAdvanceListener.showAutoAdvanceControls();

      this.countdownTask = new TimerTask() {

        @Override
        public void run() {
          // The TimerTask runs on the Timer's own thread; posting moves the counter change and the
          // view updates onto the UI thread.
          MobileVideoControls.this.post(
              this::tickCountdown
          );
        }

        private void tickCountdown() {
          // If either button is hidden, the tick is skipped and the counter is not lowered, so the
          // count holds rather than advancing.
          if (tvNextEpisode.getVisibility() == VISIBLE && tvWatchCredits.getVisibility() == VISIBLE) {
            countdownSeconds--;
            // Starting from 5, the first four ticks show 4, 3, 2 and 1; the fifth reaches 0,
            // reports a passive choice with 0 ms, and then cancels the countdown and restores the
            // controls.
            if (countdownSeconds == 0) {
              autoAdvanceListener.onAutoAdvanceSelected(TimeUnit.SECONDS.toMillis(countdownSeconds), VideoAnalyticsListener.AutoAdvanceEventType.passive);
              cancelAutoAdvance();
            } else {
              tvNextEpisode.setText(
                  String.format(getContext().getString(R.string.next_episode_countdown), countdownSeconds)
              );
            }
          }
        }
      };
      // A new Timer for each countdown; the first tick comes one second after start and then one
      // every second.
      new Timer().schedule(countdownTask, ONE_SECOND_MILLIS, ONE_SECOND_MILLIS);
    }
  }

  /**
   * The listener is told based on the old state before the state is flipped and the icon
   * re-tinted; captionListener must be non-null here.
   */
  @OnClick(R.id.cc) public void onCaptionsClick() {
    if (captionsEnabled) {
      captionListener.onCaptionsDisabled();
    } else {
      captionListener.onCaptionsEnabled();
    }
    setCaptionsState(!captionsEnabled);
  }

  /**
   * Each text must be non-null because isEmpty is called on it; an empty string hides its view.
   */
  public void setVideoData(String showNameText, String episodeNameText, String seasonEpisodeText, boolean forceVisible) {
    showName.setText(showNameText);
    showName.setVisibility(showNameText.isEmpty() ? GONE : VISIBLE);
    seasonEpisode.setText(seasonEpisodeText);
    seasonEpisode.setVisibility(seasonEpisodeText.isEmpty() ? GONE : VISIBLE);
    MobileAppClass.Companion.getUiAdaptersProvider().providePlayerScreenAdapter().setPlaybackInfo(forceVisible, episodeName, episodeNameText);
    // Applied after the adapter call, so this empty-text check decides the final visibility of the
    // episode name.
    episodeName.setVisibility(!episodeNameText.isEmpty() ? VISIBLE : GONE);
  }

  @Override public boolean isRelatedSwimLaneVisible() {
    return relatedVideosVisible;
  }

  @Override public void setStatePaused() {
    playPauseIcon.setImageResource(R.drawable.ic_play_circle);
    playPauseIcon.setVisibility(View.VISIBLE);
  }

  @Override public void setStatePlaying() {
    playPauseIcon.setImageResource(R.drawable.ic_pause_circle);
    playPauseIcon.setVisibility(View.VISIBLE);
  }

  @Override public void setDuration(long duration) {
    durationBar.setDuration(duration);
  }

  /**
   * The auto-advance threshold is only checked while the caller reports the playback controls as
   * visible.
   */
  @Override public void setCurrentTime(long currentTime, boolean forceUpdate, boolean isPlaybackControlsVisible) {
    durationBar.setCurrentTime(currentTime, forceUpdate);
    if (isPlaybackControlsVisible) {
      maybeStartCountdown(currentTime);
    }
  }

  @Override public void setTrickPlayMode(boolean enabled) {
    durationBar.setTrickPlayMode(enabled);
  }

  @Override public void setThumbnail(BitmapDrawable thumbnail) {
    durationBar.setThumbnail(thumbnail);
  }

  @Override public void setAdPoints(List<AdHelper.AdPoint> adPoints) {
    durationBar.setAdPoints(adPoints);
  }

  /**
   * Thumbnail and position are set before trick-play mode is switched on.
   */
  @Override public void setTrickPlayParams(long position, int seekCount, BitmapDrawable thumbnail) {
    durationBar.setThumbnail(thumbnail);
    durationBar.setTrickPlayPosition(position);
    setTrickPlayMode(true);
  }

  /**
   * Any other value leaves the visibility unchanged.
   */
  @Override public void setControlsVisibility(int visibility) {
    // 1 is passed through; 0, 2 and 3 all map to 0; other values are ignored
    switch (visibility) {
      case 0:
      case 2:
      case 3:
        super.setControlsVisibility(0);
        break;
      case 1:
        super.setControlsVisibility(1);
        break;
    }
  }

  @Override public boolean isOptionsVisible() {
    return false;
  }

  @Override public boolean isVisible() {
    return getVisibility() == VISIBLE;
  }

  @Override public void setCaptionsListener(CaptionListener captionListener) {
    this.captionListener = captionListener;
  }

  public void setMobileAutoAdvanceListener(MobileAutoAdvanceListener listener) {
    this.autoAdvanceListener = listener;
  }

  public void setRelatedVideosVisible(boolean isVisible) {
    relatedVideosVisible = isVisible;
  }

  public void setProgressListener(SeekBarProgressListener seekBarProgressListener) {
    durationBar.setProgressListener(seekBarProgressListener);
  }

  /**
   * SRC_IN keeps the icon's shape and recolours it: white when enabled, gray when disabled.
   */
  @Override public void setCaptionsState(boolean enabled) {
    captionsEnabled = enabled;
    if (enabled) {
      closedCaptions.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    } else {
      closedCaptions.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
    }
  }

  @Override public boolean getCaptionsState() {
    return captionsEnabled;
  }

  public void setTempPassIsActive(boolean isActive) {
    signInInfo.setVisibility(isActive ? VISIBLE : GONE);
  }

  /**
   * Rewind and forward are found by id on each call because they are not bound fields.
   */
  private void setPlaybackControlsVisible(boolean isVisible) {
    playPauseIcon.setVisibility(isVisible ? VISIBLE : GONE);
    findViewById(R.id.iv_rewind_icon).setVisibility(isVisible ? VISIBLE : GONE);
    findViewById(R.id.iv_forward_icon).setVisibility(isVisible ? VISIBLE : GONE);
  }

  private void setAutoAdvanceButtonsVisible(boolean isVisible) {
    tvNextEpisode.setVisibility(isVisible ? VISIBLE : GONE);
    tvWatchCredits.setVisibility(isVisible ? VISIBLE : GONE);
  }

  /**
   * Callable with no countdown running; it always restores the playback icons, hides the
   * auto-advance buttons and clears the state, and clearing activationTime stops a restart until
   * setActivationTime is called again.
   */
  private void cancelAutoAdvance() {
    if (countdownTask != null) {
      countdownTask.cancel();
    }
    setPlaybackControlsVisible(true);
    setAutoAdvanceButtonsVisible(false);
    countdownSeconds = 5;
    countdownTask = null;
    activationTime = null;
  }
}
