/*
 * Binds the picker fragment's required RecyclerView and clears it on unbind.
 */
package com.meltanix.mobile.ui.basecomponents.overlay;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class BaseMobilePickerFragment_ViewBinding implements Unbinder {
  private BaseMobilePickerFragment target;

  public BaseMobilePickerFragment_ViewBinding(BaseMobilePickerFragment target, View source) {
    this.target = target;

    // This is a required lookup, so a layout without rv_list fails here rather than leaving rvList
    // null.
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BaseMobilePickerFragment target = this.target;
    // Calling unbind twice throws, because the target reference is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
