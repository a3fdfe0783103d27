/*
 * Sets NameViewHolder.name to the row's provider_name TextView and fails if that view is missing
 * or has another type. unbind clears the field, and a second unbind throws because target is
 * already null.
 */
package com.meltanix.mobile.ui.screens.signin;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class NameViewHolder_ViewBinding implements Unbinder {
  private NameViewHolder target;

  public NameViewHolder_ViewBinding(NameViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.provider_name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    NameViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
  }
}
