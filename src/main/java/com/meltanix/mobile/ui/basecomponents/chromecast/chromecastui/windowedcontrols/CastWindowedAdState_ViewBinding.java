/*
 * Binds the ad page's fields to views found in the given source tree and wires the captions icon
 * to onCaptionsClick. unbind reverses both steps by clearing each field and removing the click
 * listener. The single-argument constructor uses the target itself as the source.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravetec.core.ui.fonts.CustomTextView;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.CastMobileProgressBar;

public class CastWindowedAdState_ViewBinding implements Unbinder {
  private CastWindowedAdState target;

  /**
   * Kept so unbind can remove the click listener after the target's field has been cleared.
   */
  private View captionsView;

  public CastWindowedAdState_ViewBinding(CastWindowedAdState target) {
    this(target, target);
  }

  public CastWindowedAdState_ViewBinding(final CastWindowedAdState target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, so a
    // mismatched layout fails at bind time.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.ad_progress_bar, "field 'progressBar'", CastMobileProgressBar.class);
    target.adLabel = Utils.findRequiredViewAsType(source, R.id.ad_label, "field 'adLabel'", CustomTextView.class);
    target.adCounter = Utils.findRequiredViewAsType(source, R.id.ad_counter, "field 'adCounter'", CustomTextView.class);
    target.imaAdProgressContainer = Utils.findRequiredViewAsType(source, R.id.imaAdProgress, "field 'imaAdProgressContainer'", RelativeLayout.class);
    target.playPauseIcon = Utils.findRequiredViewAsType(source, R.id.iv_ad_play_pause_icon, "field 'playPauseIcon'", ImageView.class);
    // One lookup serves both the closedCaptions field and the click handler.
    view = Utils.findRequiredView(source, R.id.cc, "field 'closedCaptions' and method 'onCaptionsClick'");
    target.closedCaptions = Utils.castView(view, R.id.cc, "field 'closedCaptions'", ImageView.class);
    captionsView = view;
    // The debouncing listener ignores taps that arrive in quick succession, so subtitles are
    // toggled once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCaptionsClick();
      }
    });
    target.castingTo = Utils.findRequiredViewAsType(source, R.id.casting_to, "field 'castingTo'", CustomTextView.class);
    target.maximizeMinimize = Utils.findRequiredViewAsType(source, R.id.ad_go_to_full_screen, "field 'maximizeMinimize'", ImageView.class);
    target.adBack = Utils.findRequiredViewAsType(source, R.id.ad_back, "field 'adBack'", ImageView.class);
    target.castToDeviceAdState = Utils.findRequiredViewAsType(source, R.id.castToDeviceAdState, "field 'castToDeviceAdState'", ChromeCastButton.class);
  }

  @Override
  public void unbind() {
    CastWindowedAdState target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.adLabel = null;
    target.adCounter = null;
    target.imaAdProgressContainer = null;
    target.playPauseIcon = null;
    target.closedCaptions = null;
    target.castingTo = null;
    target.maximizeMinimize = null;
    target.adBack = null;
    target.castToDeviceAdState = null;

    // Removing the listener also drops its reference to the target.
    captionsView.setOnClickListener(null);
    captionsView = null;
  }
}
