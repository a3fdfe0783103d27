/*
 * Connects the RecyclerView and title TextView fields of ShowsMobileFragment to views in its
 * layout and clears them on unbind. ButterKnife.bind in onCreateView creates it.
 */
package com.meltanix.mobile.ui.screens.shows;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class ShowsMobileFragment_ViewBinding implements Unbinder {
  private ShowsMobileFragment target;

  @UiThread
  public ShowsMobileFragment_ViewBinding(ShowsMobileFragment target, View source) {
    this.target = target;

    // Required lookups fail for a layout that lacks these ids, instead of leaving the fields null.
    target.rvAllShows = Utils.findRequiredViewAsType(source, R.id.rvAllShows, "field 'rvAllShows'", RecyclerView.class);
    target.tvAllShows = Utils.findRequiredViewAsType(source, R.id.allShowsTitle, "field 'tvAllShows'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowsMobileFragment target = this.target;
    // Nulling target makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAllShows = null;
    target.tvAllShows = null;
  }
}
