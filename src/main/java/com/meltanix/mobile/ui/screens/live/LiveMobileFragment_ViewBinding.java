/*
 * Binds the fragment's view fields by id from the inflated view and clears them again on unbind.
 * Every field is optional and may be left null, except playerContainer, which must be present.
 */
package com.meltanix.mobile.ui.screens.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class LiveMobileFragment_ViewBinding implements Unbinder {
  private LiveMobileFragment fragment;

  @UiThread
  public LiveMobileFragment_ViewBinding(LiveMobileFragment fragment, View source) {
    this.fragment = fragment;

    // findOptionalViewAsType yields null when the id is absent from the layout, which the
    // fragment's null checks rely on.
    fragment.rvEvents = Utils.findOptionalViewAsType(source, R.id.rvEvents, "field 'rvEvents'", RecyclerView.class);
    fragment.liveStatus = Utils.findOptionalViewAsType(source, R.id.event_live_status, "field 'liveStatus'", TextView.class);
    fragment.startTime = Utils.findOptionalViewAsType(source, R.id.event_start_time, "field 'startTime'", TextView.class);
    fragment.showName = Utils.findOptionalViewAsType(source, R.id.event_show_name, "field 'showName'", TextView.class);
    fragment.episodeNumber = Utils.findOptionalViewAsType(source, R.id.event_episode_number, "field 'episodeNumber'", TextView.class);
    fragment.episodeTitle = Utils.findOptionalViewAsType(source, R.id.event_episode_title, "field 'episodeTitle'", TextView.class);
    fragment.episodeDetails = Utils.findOptionalViewAsType(source, R.id.event_episode_details, "field 'episodeDetails'", TextView.class);
    fragment.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // findRequiredViewAsType throws when the id is absent, so every layout used here must contain
    // the player container.
    fragment.playerContainer = Utils.findRequiredViewAsType(source, R.id.include_layout_mobile_live_player, "field 'playerContainer'", ViewGroup.class);
    fragment.scheduleStates = Utils.findOptionalViewAsType(source, R.id.scheduleStates, "field 'scheduleStates'", ViewFlipper.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveMobileFragment fragment = this.fragment;
    // A second unbind throws; the reference is cleared before the fields so that repeat calls hit
    // this check.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    // Nulling the fields releases the views so the fragment no longer holds the old view
    // hierarchy.
    fragment.rvEvents = null;
    fragment.liveStatus = null;
    fragment.startTime = null;
    fragment.showName = null;
    fragment.episodeNumber = null;
    fragment.episodeTitle = null;
    fragment.episodeDetails = null;
    fragment.title = null;
    fragment.playerContainer = null;
    fragment.scheduleStates = null;
  }
}
