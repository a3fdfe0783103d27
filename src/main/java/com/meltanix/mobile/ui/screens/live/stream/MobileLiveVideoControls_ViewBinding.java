/*
 * Binding class that ButterKnife uses for MobileLiveVideoControls. The constructor looks up each
 * annotated view under the source view, stores it in the target's field, and wires the captions
 * view's clicks to onCaptionsClick. unbind reverses all of this, and only once.
 */
package com.meltanix.mobile.ui.screens.live.stream;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;

public class MobileLiveVideoControls_ViewBinding implements Unbinder {
  private MobileLiveVideoControls target;

  private View closedCaptionsView;

  /**
   * The controls are both the owner of the fields and the root searched for ids.
   */
  public MobileLiveVideoControls_ViewBinding(MobileLiveVideoControls target) {
    this(target, target);
  }

  public MobileLiveVideoControls_ViewBinding(final MobileLiveVideoControls target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception carrying the quoted field description if the id is
    // missing or the view has another type.
    target.playPauseIcon = Utils.findRequiredViewAsType(source, R.id.iv_play_pause_icon, "field 'playPauseIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cc, "field 'closedCaptions' and method 'onCaptionsClick'");
    target.closedCaptions = Utils.castView(view, R.id.cc, "field 'closedCaptions'", ImageView.class);
    // Kept here so unbind can still remove the click listener after the target's field has been
    // nulled.
    closedCaptionsView = view;
    // ButterKnife's debouncing listener drops rapid repeat taps, so a burst of taps does not
    // toggle captions several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCaptionsClick();
      }
    });
    target.gotoFullScreen = Utils.findRequiredViewAsType(source, R.id.go_to_full_screen, "field 'gotoFullScreen'", ImageView.class);
    target.live = Utils.findRequiredViewAsType(source, R.id.live, "field 'live'", TextView.class);
    target.mediaRouteButton = Utils.findRequiredViewAsType(source, com.wetv.WEtviPhoneApp.R.id.cast_to_device, "field 'mediaRouteButton'", ChromeCastButton.class);
    target.signInInfo = Utils.findRequiredViewAsType(source, com.wetv.WEtviPhoneApp.R.id.sign_in_info, "field 'signInInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    MobileLiveVideoControls target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playPauseIcon = null;
    target.closedCaptions = null;
    target.gotoFullScreen = null;
    target.live = null;
    target.mediaRouteButton = null;
    target.signInInfo = null;

    // Removing the listener drops the anonymous listener's captured reference to the controls.
    closedCaptionsView.setOnClickListener(null);
    closedCaptionsView = null;
  }
}
