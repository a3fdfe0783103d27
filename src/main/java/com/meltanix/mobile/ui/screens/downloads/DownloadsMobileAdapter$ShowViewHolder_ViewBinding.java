/*
 * Looks up the five views of a season row by id and assigns them to the holder's fields, throwing
 * if any is missing or of the wrong type. unbind clears them and throws if called twice.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltanix.mobile.R;

public class DownloadsMobileAdapter$ShowViewHolder_ViewBinding implements Unbinder {

    private DownloadsMobileAdapter.ShowViewHolder target;

    @UiThread
    public DownloadsMobileAdapter$ShowViewHolder_ViewBinding(DownloadsMobileAdapter.ShowViewHolder target, View source) {
        this.target = target;

        // The string argument only names the field in the error raised when a lookup fails.
        target.seasonPoster = Utils.findRequiredViewAsType(source, R.id.season_poster, "field 'seasonPoster'", ImageView.class);
        target.showName = Utils.findRequiredViewAsType(source, R.id.show_name, "field 'showName'", TextView.class);
        target.seasonName = Utils.findRequiredViewAsType(source, R.id.season_name, "field 'seasonName'", TextView.class);
        target.episodesCount = Utils.findRequiredViewAsType(source, R.id.episodes_count, "field 'episodesCount'", TextView.class);
        target.contentSize = Utils.findRequiredViewAsType(source, R.id.content_size, "field 'contentSize'", TextView.class);
    }

    @Override
    public void unbind() {
        DownloadsMobileAdapter.ShowViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the target before the fields means a repeat unbind hits the check above.
        this.target = null;

        target.seasonPoster = null;
        target.showName = null;
        target.seasonName = null;
        target.episodesCount = null;
        target.contentSize = null;
    }

}
