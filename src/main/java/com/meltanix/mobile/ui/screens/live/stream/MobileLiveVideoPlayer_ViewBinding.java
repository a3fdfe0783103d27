/*
 * Binding class that ButterKnife uses for MobileLiveVideoPlayer. The constructor looks up each
 * annotated view under the source view and assigns it to the target's fields. It also wires the
 * full-screen and play/pause views to gotoFullScreen and onPlaybackIconClick. unbind clears the
 * fields and both listeners, and only once. Because initViews binds right after inflation, a
 * missing id or wrong view type fails as soon as the player is constructed.
 */
package com.meltanix.mobile.ui.screens.live.stream;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.playback.TempPassControls;
import com.meltanix.mobile.ui.basecomponents.playback.TempPassCountdownView;
import com.google.android.exoplayer2.ui.PlayerView;

public class MobileLiveVideoPlayer_ViewBinding implements Unbinder {
  private MobileLiveVideoPlayer target;

  private View fullScreenButtonView;

  private View playPauseIconView;

  public MobileLiveVideoPlayer_ViewBinding(MobileLiveVideoPlayer target) {
    // The player itself is the root searched for ids.
    this(target, target);
  }

  public MobileLiveVideoPlayer_ViewBinding(final MobileLiveVideoPlayer target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field description if the id is absent or the
    // view has another type.
    target.exoPlayerView = Utils.findRequiredViewAsType(source, R.id.simple_exo_player_view, "field 'exoPlayerView'", PlayerView.class);
    target.videoControls = Utils.findRequiredViewAsType(source, R.id.video_controls, "field 'videoControls'", MobileLiveVideoControls.class);
    target.adControls = Utils.findRequiredViewAsType(source, R.id.fl_ad_controls, "field 'adControls'", MobileLiveAdControls.class);
    target.loadingView = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingView'");
    // The description names both the field and the click method because one lookup serves both.
    view = Utils.findRequiredView(source, R.id.go_to_full_screen, "field 'fullScreenButton' and method 'gotoFullScreen'");
    target.fullScreenButton = Utils.castView(view, R.id.go_to_full_screen, "field 'fullScreenButton'", ImageView.class);
    // Kept separately because unbind nulls the target's field before it removes this listener.
    fullScreenButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Forwards the clicked view, which gotoFullScreen casts to ImageView for its listener.
        target.gotoFullScreen(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_pause_icon, "field 'playPauseIcon' and method 'onPlaybackIconClick'");
    target.playPauseIcon = Utils.castView(view, R.id.iv_play_pause_icon, "field 'playPauseIcon'", ImageView.class);
    playPauseIconView = view;
    // The debouncing listener drops rapid repeat taps, so a burst does not toggle play/pause
    // several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPlaybackIconClick();
      }
    });
    target.tempPassControls = Utils.findRequiredViewAsType(source, R.id.temp_pass_controls, "field 'tempPassControls'", TempPassControls.class);
    target.tempPassCountdownView = Utils.findRequiredViewAsType(source, R.id.temp_pass_countdown, "field 'tempPassCountdownView'", TempPassCountdownView.class);
  }

  @Override
  public void unbind() {
    MobileLiveVideoPlayer target = this.target;
    // Calling unbind twice throws rather than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exoPlayerView = null;
    target.videoControls = null;
    target.adControls = null;
    target.loadingView = null;
    target.fullScreenButton = null;
    target.playPauseIcon = null;
    target.tempPassControls = null;
    target.tempPassCountdownView = null;

    // Removing the listeners drops the anonymous listeners' captured references to the player.
    fullScreenButtonView.setOnClickListener(null);
    fullScreenButtonView = null;
    playPauseIconView.setOnClickListener(null);
    playPauseIconView = null;
  }
}
