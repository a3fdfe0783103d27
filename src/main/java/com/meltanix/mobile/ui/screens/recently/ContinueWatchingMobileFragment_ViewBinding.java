/*
 * Connects the fragment's three view fields to views in the inflated layout, and clears them again
 * on unbind.
 */
package com.meltanix.mobile.ui.screens.recently;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class ContinueWatchingMobileFragment_ViewBinding implements Unbinder {
  private ContinueWatchingMobileFragment target;

  public ContinueWatchingMobileFragment_ViewBinding(ContinueWatchingMobileFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and puts
    // the quoted field description in the message.
    target.tvContinueWatchingTitle = Utils.findRequiredViewAsType(source, R.id.continue_watching_title, "field 'tvContinueWatchingTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.continue_watching_list, "field 'recyclerView'", RecyclerView.class);
    target.tvEmptyState = Utils.findRequiredViewAsType(source, R.id.tv_empty_state, "field 'tvEmptyState'", TextView.class);
  }

  @Override
  public void unbind() {
    ContinueWatchingMobileFragment target = this.target;
    // A second unbind throws instead of passing silently, because the first call set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContinueWatchingTitle = null;
    target.recyclerView = null;
    target.tvEmptyState = null;
  }
}
