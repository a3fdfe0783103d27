/*
 * Binds MobileVideoAdControls' @BindView fields by id and routes clicks on the captions view to
 * onCaptionsClick, then undoes both on unbind. The one-argument constructor searches the controls
 * view itself. Every lookup is required and throws if the id is missing or the view has the wrong
 * type. The captions view is kept in its own field so unbind can detach its click listener after
 * the target's fields are cleared.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;

public class MobileVideoAdControls_ViewBinding implements Unbinder {
  private MobileVideoAdControls target;

  private View closedCaptionsView;

  public MobileVideoAdControls_ViewBinding(MobileVideoAdControls target) {
    this(target, target);
  }

  public MobileVideoAdControls_ViewBinding(final MobileVideoAdControls target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.ad_progress_bar, "field 'progressBar'", MobileProgressBar.class);
    target.adCounter = Utils.findRequiredViewAsType(source, R.id.ad_counter, "field 'adCounter'", TextView.class);
    target.imaAdProgressContainer = Utils.findRequiredViewAsType(source, R.id.imaAdProgress, "field 'imaAdProgressContainer'", RelativeLayout.class);
    target.playPauseIcon = Utils.findRequiredViewAsType(source, R.id.iv_ad_play_pause_icon, "field 'playPauseIcon'", ImageView.class);
    View view;
    // Found once as a plain View so the same instance serves both the typed field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.cc, "field 'closedCaptions' and method 'onCaptionsClick'");
    target.closedCaptions = Utils.castView(view, R.id.cc, "field 'closedCaptions'", ImageView.class);
    closedCaptionsView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before its posted re-enable
    // runs, so near-simultaneous taps toggle captions once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCaptionsClick();
      }
    });
    target.tvAdLabel = Utils.findRequiredViewAsType(source, R.id.ad_label, "field 'tvAdLabel'", TextView.class);
    target.castToDeviceAdControls = Utils.findRequiredViewAsType(source, R.id.castToDeviceAdControls, "field 'castToDeviceAdControls'", ChromeCastButton.class);
  }

  @Override
  public void unbind() {
    MobileVideoAdControls target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.adCounter = null;
    target.imaAdProgressContainer = null;
    target.playPauseIcon = null;
    target.closedCaptions = null;
    target.tvAdLabel = null;
    target.castToDeviceAdControls = null;

    // Removing the listener stops a later click from calling onCaptionsClick on controls whose
    // fields are now null.
    closedCaptionsView.setOnClickListener(null);
    closedCaptionsView = null;
  }
}
