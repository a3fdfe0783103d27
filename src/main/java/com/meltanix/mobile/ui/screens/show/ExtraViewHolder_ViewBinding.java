/*
 * Finds the trailer row's image, play button and title views by id and stores them in the holder's
 * fields. Unbind nulls those fields and may run only once.
 */
package com.meltanix.mobile.ui.screens.show;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class ExtraViewHolder_ViewBinding implements Unbinder {
  private ExtraViewHolder target;

  /**
   * Each lookup is required, so a layout without one of these ids, or with the wrong view type,
   * fails while the binding is built.
   */
  public ExtraViewHolder_ViewBinding(ExtraViewHolder target, View source) {
    this.target = target;

    target.trailerImage = Utils.findRequiredViewAsType(source, R.id.trailer_image, "field 'trailerImage'", ImageView.class);
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.play, "field 'playBtn'", ImageView.class);
    target.trailerName = Utils.findRequiredViewAsType(source, R.id.trailer_name, "field 'trailerName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtraViewHolder target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trailerImage = null;
    target.playBtn = null;
    target.trailerName = null;
  }
}
