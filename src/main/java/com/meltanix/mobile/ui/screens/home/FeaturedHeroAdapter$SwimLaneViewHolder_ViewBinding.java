/*
 * Connects the swim-lane row holder of the featured list to its layout: it finds the nested
 * RecyclerView and the title by id, stores them in the holder, and nulls both fields on unbind.
 */
package com.meltanix.mobile.ui.screens.home;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class FeaturedHeroAdapter$SwimLaneViewHolder_ViewBinding implements Unbinder {
  private FeaturedHeroAdapter.SwimLaneViewHolder target;

  public FeaturedHeroAdapter$SwimLaneViewHolder_ViewBinding(
      FeaturedHeroAdapter.SwimLaneViewHolder target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.continue_watching_list, "field 'recyclerView'", RecyclerView.class);
    target.continueWatchingTitle = Utils.findRequiredViewAsType(source, R.id.continue_watching_title, "field 'continueWatchingTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FeaturedHeroAdapter.SwimLaneViewHolder target = this.target;
    // Unbinding twice fails here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.continueWatchingTitle = null;
  }
}
