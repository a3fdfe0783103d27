/*
 * Connects an event row's holder to its layout. The constructor finds each required view in the
 * row by id, checks its type, and stores it on the matching holder field. unbind() sets those
 * fields back to null and detaches the holder, so bindings can be cleared only once.
 */
package com.meltanix.mobile.ui.screens.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public final class LiveMobileAdapter$EventViewHolder_ViewBinding implements Unbinder {
  private LiveMobileAdapter.EventViewHolder target;

  public LiveMobileAdapter$EventViewHolder_ViewBinding(LiveMobileAdapter.EventViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when the id is missing from
    // the layout or the view has another type, so every id listed here must exist in the event
    // layout.
    target.eventRoot = Utils.findRequiredViewAsType(source, R.id.event_root, "field 'eventRoot'", ViewGroup.class);
    target.liveStatus = Utils.findRequiredViewAsType(source, R.id.event_live_status, "field 'liveStatus'", TextView.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.event_start_time, "field 'startTime'", TextView.class);
    target.showName = Utils.findRequiredViewAsType(source, R.id.event_show_name, "field 'showName'", TextView.class);
    target.episodeNumber = Utils.findRequiredViewAsType(source, R.id.event_episode_number, "field 'episodeNumber'", TextView.class);
    target.episodeTitle = Utils.findRequiredViewAsType(source, R.id.event_episode_title, "field 'episodeTitle'", TextView.class);
    target.episodeDetails = Utils.findRequiredViewAsType(source, R.id.event_episode_details, "field 'episodeDetails'", TextView.class);
    target.expand = Utils.findRequiredViewAsType(source, R.id.expand, "field 'expand'", ImageView.class);
  }

  @Override
  public void unbind() {
    LiveMobileAdapter.EventViewHolder target = this.target;
    // target is nulled before the fields are cleared, so a second unbind() finds null and throws
    // instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventRoot = null;
    target.liveStatus = null;
    target.startTime = null;
    target.showName = null;
    target.episodeNumber = null;
    target.episodeTitle = null;
    target.episodeDetails = null;
    target.expand = null;
  }
}
