/*
 * Connects a swim-lane row holder to its layout. The constructor finds each required child of the
 * source view by id, checks it against the expected class, and stores it in the matching holder
 * field; unbind later nulls those same nine fields. Construction must come first, and unbind may
 * run only once.
 */
package com.meltanix.mobile.ui.screens.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravetec.core.ui.customViews.WatchedProgressView;
import com.dravetec.core.ui.fonts.CustomTextView;
import com.meltanix.mobile.R;

public class BaseSwimLaneAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value means the bindings were already
   * released.
   */
  private BaseSwimLaneAdapter.ViewHolder target;

  public BaseSwimLaneAdapter$ViewHolder_ViewBinding(BaseSwimLaneAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // ButterKnife's required lookup throws an exception naming the quoted field if the id is
    // absent from the source view or the view has a different class, so a layout change shows up
    // when the holder is created.
    target.episodeImage = Utils.findRequiredViewAsType(source, R.id.episode_image, "field 'episodeImage'", ImageView.class);
    target.watchedProgressView = Utils.findRequiredViewAsType(source, R.id.watchedProgressView, "field 'watchedProgressView'", WatchedProgressView.class);
    target.playBtn = Utils.findRequiredViewAsType(source, R.id.play, "field 'playBtn'", ImageButton.class);
    target.showName = Utils.findRequiredViewAsType(source, R.id.show_name, "field 'showName'", TextView.class);
    target.episodeDetail = Utils.findRequiredViewAsType(source, R.id.episode_detail, "field 'episodeDetail'", TextView.class);
    target.episodeName = Utils.findRequiredViewAsType(source, R.id.episode_name, "field 'episodeName'", TextView.class);
    target.continueWatchingOptions = Utils.findRequiredViewAsType(source, R.id.ll_continue_watching_options, "field 'continueWatchingOptions'", ViewGroup.class);
    target.btnResume = Utils.findRequiredViewAsType(source, R.id.btn_resume, "field 'btnResume'", CustomTextView.class);
    target.btnRestart = Utils.findRequiredViewAsType(source, R.id.btn_restart, "field 'btnRestart'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    BaseSwimLaneAdapter.ViewHolder target = this.target;
    // A second unbind fails here instead of silently repeating the clears.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.episodeImage = null;
    target.watchedProgressView = null;
    target.playBtn = null;
    target.showName = null;
    target.episodeDetail = null;
    target.episodeName = null;
    target.continueWatchingOptions = null;
    target.btnResume = null;
    target.btnRestart = null;
  }
}
