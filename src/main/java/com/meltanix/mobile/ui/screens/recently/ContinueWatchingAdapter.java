/*
 * Extends the shared swim-lane adapter with continue-watching controls. Each bound row shows
 * either a play button or a restart/resume panel, and taps toggle between them and record the
 * state in the item's options flag. Restart and resume both report the clicked post to the
 * listener; they differ only in the resume argument.
 */
package com.meltanix.mobile.ui.screens.recently;

import android.graphics.Color;
import android.view.View;

import com.dravetec.core.AppClass;
import com.meltanix.mobile.ui.screens.home.BaseSwimLaneAdapter;

public class ContinueWatchingAdapter extends BaseSwimLaneAdapter {

    public ContinueWatchingAdapter(boolean isRectAllDeviceSwimLane, ContinueWatchingClickListener clickListener) {
        super(isRectAllDeviceSwimLane, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // When progress is shown for the post, the play button is offered and the panel is hidden.
        // Otherwise the panel is shown at once and there is no play button.
        if (holder.watchedProgressView.showProgressIfNeeded(items.get(position).getPost())) {
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.continueWatchingOptions.setVisibility(View.GONE);
        } else {
            holder.playBtn.setVisibility(View.GONE);
            holder.continueWatchingOptions.setVisibility(View.VISIBLE);
        }
        holder.playBtn.setOnClickListener(view -> showOptions(holder, view));
        holder.episodeImage.setOnClickListener(view -> hideOptions(holder, view));
        // Color.parseColor throws IllegalArgumentException if the configured color string can't be
        // parsed.
        holder.btnRestart.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        holder.btnResume.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        holder.btnRestart.setOnClickListener(view -> restartWatching(holder, view));
        holder.btnResume.setOnClickListener(view -> resumeWatching(holder, view));
    }

    private void showOptions(ViewHolder holder, View view) {
        // The position is read at click time with getLayoutPosition, so the flag is set on the
        // item the row shows now, not the one it was first bound to.
        items.get(holder.getLayoutPosition()).setOptionsShown(true);
        holder.continueWatchingOptions.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
    }

    private void hideOptions(ViewHolder holder, View view) {
        // Acts only when the options were opened, so tapping the image of an untouched row changes
        // nothing.
        if (items.get(holder.getLayoutPosition()).isOptionsShown()) {
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.continueWatchingOptions.setVisibility(View.GONE);
            items.get(holder.getLayoutPosition()).setOptionsShown(false);
        }
    }

    private void restartWatching(ViewHolder holder, View view) {
        clickListener.onSwimLaneItemClicked(items.get(holder.getLayoutPosition()).getPost(), holder.getLayoutPosition(), false);
    }

    private void resumeWatching(ViewHolder holder, View view) {
        clickListener.onSwimLaneItemClicked(items.get(holder.getLayoutPosition()).getPost(), holder.getLayoutPosition(), true);
    }
}
