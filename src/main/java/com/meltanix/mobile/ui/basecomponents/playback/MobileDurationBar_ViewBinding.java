/*
 * Attaches MobileDurationBar's @BindView fields to views found by id under a source view, and
 * clears them again on unbind. The one-argument constructor searches the bar itself. Each lookup
 * is required and throws if the id is missing or the view has the wrong type.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class MobileDurationBar_ViewBinding implements Unbinder {
  private MobileDurationBar target;

  public MobileDurationBar_ViewBinding(MobileDurationBar target) {
    this(target, target);
  }

  public MobileDurationBar_ViewBinding(MobileDurationBar target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", MobileProgressBar.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.currentTIme = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'currentTIme'", TextView.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'totalTime'", TextView.class);
    target.timeDivider = Utils.findRequiredViewAsType(source, R.id.time_divider, "field 'timeDivider'", TextView.class);
    // thumbnailsGroup is declared as a plain View, so no type check is needed here.
    target.thumbnailsGroup = Utils.findRequiredView(source, R.id.thumbnails_group, "field 'thumbnailsGroup'");
    target.thumbnails = Utils.findRequiredViewAsType(source, R.id.thumbnails, "field 'thumbnails'", ImageView.class);
    target.thumbTimestamp = Utils.findRequiredViewAsType(source, R.id.thumb_timestamp, "field 'thumbTimestamp'", TextView.class);
  }

  @Override
  public void unbind() {
    MobileDurationBar target = this.target;
    // A second unbind fails fast, because the first call nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.seekBar = null;
    target.currentTIme = null;
    target.totalTime = null;
    target.timeDivider = null;
    target.thumbnailsGroup = null;
    target.thumbnails = null;
    target.thumbTimestamp = null;
  }
}
