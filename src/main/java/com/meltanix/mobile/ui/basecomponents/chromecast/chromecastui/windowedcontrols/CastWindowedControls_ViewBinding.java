/*
 * Binds the windowed controls' fields and click handlers to views found in the given source tree,
 * and unbind undoes both. The two play/pause icons are required and both call onPlayPauseClick.
 * The three full-screen icons are looked up optionally and all call gotoFullScreenClicked. Lookups
 * search the whole tree, so ids inside the nested video, ad and ended pages are found here too.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.playback.TempPassCountdownView;

public class CastWindowedControls_ViewBinding implements Unbinder {
  private CastWindowedControls target;

  /**
   * Each clickable view is kept so unbind can detach its listener.
   */
  private View playPauseView;

  private View adPlayPauseView;

  /**
   * Stays null when the id is not in the tree.
   */
  private View fullScreenView;

  private View adFullScreenView;

  private View tempPassEndedExitFullScreenView;

  public CastWindowedControls_ViewBinding(CastWindowedControls target) {
    this(target, target);
  }

  public CastWindowedControls_ViewBinding(final CastWindowedControls target, View source) {
    this.target = target;

    View view;
    // Each required field lookup throws if the id is missing or the view has another type.
    target.windowedVideoControlsFlipper = Utils.findRequiredViewAsType(source, R.id.windowedVideoControlsFlipper, "field 'windowedVideoControlsFlipper'", ViewFlipper.class);
    target.mCastWindowedVideoState = Utils.findRequiredViewAsType(source, R.id.castWindowedVideoState, "field 'mCastWindowedVideoState'", CastWindowedVideoState.class);
    target.mCastWindowedAdState = Utils.findRequiredViewAsType(source, R.id.castWindowedAdState, "field 'mCastWindowedAdState'", CastWindowedAdState.class);
    target.castWindowedTempPassEndedState = Utils.findRequiredViewAsType(source, R.id.castWindowedTempPassEndedState, "field 'castWindowedTempPassEndedState'", CastWindowedTempPassEndedState.class);
    target.castLoading = Utils.findRequiredViewAsType(source, R.id.castLoading, "field 'castLoading'", ProgressBar.class);
    target.castBackgroundThumb = Utils.findRequiredViewAsType(source, R.id.iv_cast_background_thumb, "field 'castBackgroundThumb'", ImageView.class);
    target.tempPassCountdownView = Utils.findRequiredViewAsType(source, com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_countdown, "field 'tempPassCountdownView'", TempPassCountdownView.class);
    // A missing id throws here, and the message names the method that needed it.
    view = Utils.findRequiredView(source, R.id.iv_play_pause_icon, "method 'onPlayPauseClick'");
    playPauseView = view;
    // The debouncing listener ignores taps that arrive in quick succession, so a fast double tap
    // reaches onPlayPauseClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPauseClick();
      }
    });
    // This icon lives inside the nested ad page, whose own binding attaches no click to it.
    view = Utils.findRequiredView(source, R.id.iv_ad_play_pause_icon, "method 'onPlayPauseClick'");
    adPlayPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayPauseClick();
      }
    });
    // findViewById returns null for an absent id, and the handler is then skipped instead of
    // failing.
    view = source.findViewById(R.id.go_to_full_screen);
    if (view != null) {
      fullScreenView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.gotoFullScreenClicked();
        }
      });
    }
    view = source.findViewById(R.id.ad_go_to_full_screen);
    if (view != null) {
      adFullScreenView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.gotoFullScreenClicked();
        }
      });
    }
    view = source.findViewById(com.wetv.WEtviPhoneApp.R.id.cast_temp_pass_ended_exit_full_screen);
    if (view != null) {
      tempPassEndedExitFullScreenView = view;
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
    CastWindowedControls target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.windowedVideoControlsFlipper = null;
    target.mCastWindowedVideoState = null;
    target.mCastWindowedAdState = null;
    target.castWindowedTempPassEndedState = null;
    target.castLoading = null;
    target.castBackgroundThumb = null;
    target.tempPassCountdownView = null;

    // The two required views are always set after construction, so they need no null checks; the
    // three optional ones below do.
    playPauseView.setOnClickListener(null);
    playPauseView = null;
    adPlayPauseView.setOnClickListener(null);
    adPlayPauseView = null;
    if (fullScreenView != null) {
      fullScreenView.setOnClickListener(null);
      fullScreenView = null;
    }
    if (adFullScreenView != null) {
      adFullScreenView.setOnClickListener(null);
      adFullScreenView = null;
    }
    if (tempPassEndedExitFullScreenView != null) {
      tempPassEndedExitFullScreenView.setOnClickListener(null);
      tempPassEndedExitFullScreenView = null;
    }
  }
}
