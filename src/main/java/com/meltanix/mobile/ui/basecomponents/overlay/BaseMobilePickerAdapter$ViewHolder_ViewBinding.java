/*
 * Binds the name and info text views of a picker row holder and clears them on unbind.
 */
package com.meltanix.mobile.ui.basecomponents.overlay;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class BaseMobilePickerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BaseMobilePickerAdapter.ViewHolder target;

  public BaseMobilePickerAdapter$ViewHolder_ViewBinding(BaseMobilePickerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // These are required lookups: a missing view id or a wrong view type fails here instead of
    // leaving the field null.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseMobilePickerAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.info = null;
  }
}
