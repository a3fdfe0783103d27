/*
 * Connects a day-header row's holder to its layout. The constructor looks up the root, the short
 * day view and the full day view by id and type. unbind() sets them back to null, and it can run
 * only once per binding.
 */
package com.meltanix.mobile.ui.screens.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public final class LiveMobileAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private LiveMobileAdapter.HeaderViewHolder target;

  public LiveMobileAdapter$HeaderViewHolder_ViewBinding(LiveMobileAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.headerRoot = Utils.findRequiredViewAsType(source, R.id.header_root, "field 'headerRoot'", ViewGroup.class);
    target.day = Utils.findRequiredViewAsType(source, R.id.day, "field 'day'", TextView.class);
    target.dayFull = Utils.findRequiredViewAsType(source, R.id.day_full, "field 'dayFull'", TextView.class);
  }

  @Override
  public void unbind() {
    LiveMobileAdapter.HeaderViewHolder target = this.target;
    // Clearing target first turns a repeated unbind() into an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerRoot = null;
    target.day = null;
    target.dayFull = null;
  }
}
