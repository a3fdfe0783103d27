/*
 * Looks up the image and title views of a shorts list row by id and stores them in the row
 * holder's fields, then sets those fields back to null on unbind.
 */
package com.meltanix.mobile.ui.screens.shorts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class ShortsMobileAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShortsMobileAdapter.ViewHolder target;

  public ShortsMobileAdapter$ViewHolder_ViewBinding(ShortsMobileAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    target.tvShortName = Utils.findRequiredViewAsType(source, com.wetv.WEtviPhoneApp.R.id.tv_short_name, "field 'tvShortName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShortsMobileAdapter.ViewHolder target = this.target;
    // The target is cleared before the fields are, so a second call to unbind finds null and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvShortName = null;
  }
}
