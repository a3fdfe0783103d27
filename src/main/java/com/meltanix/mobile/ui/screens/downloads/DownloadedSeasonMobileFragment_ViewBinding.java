/*
 * Wires the views of the season fragment's layout into its fields by id, throwing when a required
 * view is missing or of the wrong type. Taps on the more-episodes view are routed to
 * onMoreEpisodesClicked. unbind reverses this by clearing the fields and the click listener, and a
 * second call throws because the target is already null.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class DownloadedSeasonMobileFragment_ViewBinding implements Unbinder {

    private DownloadedSeasonMobileFragment target;

    /**
     * Kept so that unbind can remove the click listener set on it.
     */
    private View moreEpisodesView;

    @UiThread
    public DownloadedSeasonMobileFragment_ViewBinding(final DownloadedSeasonMobileFragment target, View source) {
        this.target = target;

        View view;
        target.seasonTitle = Utils.findRequiredViewAsType(source, R.id.downloaded_show_name, "field 'seasonTitle'", TextView.class);
        target.downloadedSeason = Utils.findRequiredViewAsType(source, R.id.downloaded_season, "field 'downloadedSeason'", TextView.class);
        target.downloadedEpisodesList = Utils.findRequiredViewAsType(source, R.id.downloaded_episodes, "field 'downloadedEpisodesList'", RecyclerView.class);

        view = Utils.findRequiredView(source, R.id.more_episodes, "field 'moreEpisodes' and method 'onMoreEpisodesClicked'");
        target.moreEpisodes = Utils.castView(view, R.id.more_episodes, "field 'moreEpisodes'", TextView.class);
        moreEpisodesView = view;
        // The debouncing listener collapses rapid repeated taps into one call to
        // onMoreEpisodesClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoreEpisodesClicked();
            }
        });

        target.emptyState = Utils.findRequiredViewAsType(source, R.id.empty_state, "field 'emptyState'", TextView.class);
    }

    @Override
    public void unbind() {
        DownloadedSeasonMobileFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the target before the fields means any repeat unbind fails the check above.
        this.target = null;

        target.seasonTitle = null;
        target.downloadedSeason = null;
        target.downloadedEpisodesList = null;
        target.moreEpisodes = null;
        target.emptyState = null;

        moreEpisodesView.setOnClickListener(null);
        moreEpisodesView = null;
    }

}
