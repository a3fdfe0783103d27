/*
 * Binds the player view's child views to its fields and connects click listeners on the icons to
 * its handler methods. Each click-listener view is kept in a field so unbind can detach its
 * listener and clear the target's view fields. The constructor runs once per view; unbind is
 * single-use and throws if called again.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Implements Unbinder so the binding can be cleared exactly once.
 */
public class MobileVideoPlayerView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A second unbind detects this and throws.
   */
  private MobileVideoPlayerView target;

  /**
   * These views are held only so unbind can remove the listeners they were given.
   */
  private View adGoToFullScreenClickView;
  private View goToFullScreenClickView;
  private View playPauseClickView;
  private View adPlayPauseClickView;
  private View rewindClickView;
  private View forwardClickView;
  private View exitFullScreenClickView;

  /**
   * Uses the target itself as the search root, because the layout is inflated into the target.
   */
  public MobileVideoPlayerView_ViewBinding(MobileVideoPlayerView target) {
    this(target, target);
  }

  public MobileVideoPlayerView_ViewBinding(final MobileVideoPlayerView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has a different type.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.simple_exo_player_view, "field 'playerView'", PlayerView.class);
    target.videoControls = Utils.findRequiredViewAsType(source, R.id.video_controls, "field 'videoControls'", MobileVideoControls.class);
    target.videoAdControls = Utils.findRequiredViewAsType(source, R.id.video_ad_controls, "field 'videoAdControls'", MobileVideoAdControls.class);
    target.tempPassControls = Utils.findRequiredViewAsType(source, R.id.temp_pass_controls, "field 'tempPassControls'", TempPassControls.class);
    target.loadingGroup = Utils.findRequiredViewAsType(source, R.id.loading_group, "field 'loadingGroup'", ViewGroup.class);
    // Finding and casting are separate steps because the same view is both assigned to a field and
    // given a click listener.
    view = Utils.findRequiredView(source, R.id.ad_go_to_full_screen, "field 'adGoToFullScreen'");
    target.adGoToFullScreen = Utils.castView(view, R.id.ad_go_to_full_screen, "field 'adGoToFullScreen'", ImageView.class);
    adGoToFullScreenClickView = view;
    // A debouncing listener ignores repeated taps that arrive too quickly, so one tap yields one
    // toggle.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoFullScreenClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.go_to_full_screen, "field 'goToFullScreen'");
    target.goToFullScreen = Utils.castView(view, R.id.go_to_full_screen, "field 'goToFullScreen'", ImageView.class);
    goToFullScreenClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoFullScreenClicked();
      }
    });
    target.tempPassCountdownView = Utils.findRequiredViewAsType(source, R.id.temp_pass_countdown, "field 'tempPassCountdownView'", TempPassCountdownView.class);
    target.ivVideoThumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'ivVideoThumbnail'", ImageView.class);
    // Click-only bindings are not stored on the target, only in this object for unbind.
    view = Utils.findRequiredView(source, R.id.iv_play_pause_icon, "method 'onPlaybackIconClick'");
    playPauseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlaybackIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ad_play_pause_icon, "method 'onPlaybackIconClick'");
    adPlayPauseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlaybackIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_rewind_icon, "method 'onRewindIconClick'");
    rewindClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRewindIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_forward_icon, "method 'onForwardIconClick'");
    forwardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForwardIconClick();
      }
    });
    // Looked up without the required check. The listener is attached only when the view exists in
    // this layout, matching @Optional on the handler.
    view = source.findViewById(com.wetv.WEtviPhoneApp.R.id.temp_pass_ended_exit_full_screen);
    if (view != null) {
      exitFullScreenClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.gotoFullScreenClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    // Copies the target and nulls the field before clearing, so a repeated call fails fast.
    MobileVideoPlayerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerView = null;
    target.videoControls = null;
    target.videoAdControls = null;
    target.tempPassControls = null;
    target.loadingGroup = null;
    target.adGoToFullScreen = null;
    target.goToFullScreen = null;
    target.tempPassCountdownView = null;
    target.ivVideoThumbnail = null;

    // Listeners are removed so the views no longer hold the target through their click handlers.
    adGoToFullScreenClickView.setOnClickListener(null);
    adGoToFullScreenClickView = null;
    goToFullScreenClickView.setOnClickListener(null);
    goToFullScreenClickView = null;
    playPauseClickView.setOnClickListener(null);
    playPauseClickView = null;
    adPlayPauseClickView.setOnClickListener(null);
    adPlayPauseClickView = null;
    rewindClickView.setOnClickListener(null);
    rewindClickView = null;
    forwardClickView.setOnClickListener(null);
    forwardClickView = null;
    // Null-checked because the optional view may never have been found.
    if (exitFullScreenClickView != null) {
      exitFullScreenClickView.setOnClickListener(null);
      exitFullScreenClickView = null;
    }
  }
}
