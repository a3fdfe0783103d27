/*
 * Binds the control overlay to its layout in the ButterKnife style: it finds each required child
 * view by id in the source view, casts it and assigns it to the target's fields. It also wires the
 * caption button to onCaptionsClick through a debouncing click listener. unbind reverses this by
 * nulling each field and detaching that listener, and it can be called only once.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravetec.core.ui.fonts.CustomTextView;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.ChromeCastButton;

public class MobileVideoControls_ViewBinding implements Unbinder {
  private MobileVideoControls target;

  private View captionsView;

  public MobileVideoControls_ViewBinding(MobileVideoControls target) {
    // The target view is itself the view that is searched.
    this(target, target);
  }

  public MobileVideoControls_ViewBinding(final MobileVideoControls target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // error message names the field.
    target.durationBar = Utils.findRequiredViewAsType(source, R.id.duration_bar, "field 'durationBar'", MobileDurationBar.class);
    target.playPauseIcon = Utils.findRequiredViewAsType(source, R.id.iv_play_pause_icon, "field 'playPauseIcon'", ImageView.class);
    // The caption view is looked up once and used for both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.cc, "field 'closedCaptions' and method 'onCaptionsClick'");
    target.closedCaptions = Utils.castView(view, R.id.cc, "field 'closedCaptions'", ImageView.class);
    // Kept so unbind can remove the click listener later.
    captionsView = view;
    // The debouncing listener ignores repeat clicks that arrive before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onCaptionsClick();
      }
    });
    target.showName = Utils.findRequiredViewAsType(source, R.id.show_name, "field 'showName'", TextView.class);
    target.seasonEpisode = Utils.findRequiredViewAsType(source, R.id.season_episode, "field 'seasonEpisode'", TextView.class);
    target.episodeName = Utils.findRequiredViewAsType(source, R.id.episode_name, "field 'episodeName'", CustomTextView.class);
    target.mPlayerInfoContainer = Utils.findRequiredViewAsType(source, R.id.playback_info_container, "field 'mPlayerInfoContainer'", LinearLayout.class);
    target.castToDeviceVideoControls = Utils.findRequiredViewAsType(source, R.id.castToDeviceVideoControls, "field 'castToDeviceVideoControls'", ChromeCastButton.class);
    target.signInInfo = Utils.findRequiredViewAsType(source, com.wetv.WEtviPhoneApp.R.id.sign_in_info, "field 'signInInfo'", TextView.class);
    target.tvWatchCredits = Utils.findRequiredViewAsType(source, R.id.tvWatchCredits, "field 'tvWatchCredits'", CustomTextView.class);
    target.tvNextEpisode = Utils.findRequiredViewAsType(source, R.id.tvNextEpisode, "field 'tvNextEpisode'", CustomTextView.class);
    target.parentConstraintLayout = Utils.findRequiredViewAsType(source, R.id.parentConstraintLayout, "field 'parentConstraintLayout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    MobileVideoControls target = this.target;
    // A second call throws, because the target reference is cleared just below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.durationBar = null;
    target.playPauseIcon = null;
    target.closedCaptions = null;
    target.showName = null;
    target.seasonEpisode = null;
    target.episodeName = null;
    target.mPlayerInfoContainer = null;
    target.castToDeviceVideoControls = null;
    target.signInInfo = null;
    target.tvWatchCredits = null;
    target.tvNextEpisode = null;
    target.parentConstraintLayout = null;

    // Detaches the caption click handler so it no longer calls into the target after unbinding.
    captionsView.setOnClickListener(null);
    captionsView = null;
  }
}
