/*
 * Finds the shorts list and the title view by id in the fragment's layout and stores them in the
 * fragment's fields. unbind sets them back to null and throws on a second call, because the target
 * is already cleared.
 */
package com.meltanix.mobile.ui.screens.shorts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class ShortsMobileFragment_ViewBinding implements Unbinder {
  private ShortsMobileFragment target;

  public ShortsMobileFragment_ViewBinding(ShortsMobileFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type.
    target.rvShorts = Utils.findRequiredViewAsType(source, R.id.rv_shorts, "field 'rvShorts'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, com.wetv.WEtviPhoneApp.R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShortsMobileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvShorts = null;
    target.tvTitle = null;
  }
}
