/*
 * Fills each field of an episode-row holder by looking up its view by id. It throws an exception
 * if any view is missing or not of the expected type. The views are the poster, info and name
 * texts, size, progress view and download button. unbind nulls the same six fields and throws
 * IllegalStateException on a second call.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravetec.core.ui.customViews.WatchedProgressView;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;

public class DownloadsMobileAdapter$MovieViewHolder_ViewBinding implements Unbinder {

    private DownloadsMobileAdapter.MovieViewHolder target;

    @UiThread
    public DownloadsMobileAdapter$MovieViewHolder_ViewBinding(DownloadsMobileAdapter.MovieViewHolder target, View source) {
        this.target = target;

        // All six views are required; the descriptive string only names the field in the exception
        // message.
        target.episodePoster = Utils.findRequiredViewAsType(source, R.id.episode_poster, "field 'episodePoster'", ImageView.class);
        target.episodeInfo = Utils.findRequiredViewAsType(source, R.id.episode_info, "field 'episodeInfo'", TextView.class);
        target.episodeName = Utils.findRequiredViewAsType(source, R.id.episode_name, "field 'episodeName'", TextView.class);
        target.contentSize = Utils.findRequiredViewAsType(source, R.id.content_size, "field 'contentSize'", TextView.class);
        target.watchedProgressView = Utils.findRequiredViewAsType(source, R.id.watched_progress_view, "field 'watchedProgressView'", WatchedProgressView.class);
        target.downloadButton = Utils.findRequiredViewAsType(source, R.id.episode_download, "field 'downloadButton'", DownloadImageButton.class);
    }

    @Override
    public void unbind() {
        DownloadsMobileAdapter.MovieViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the target first makes any later unbind detectable as already done.
        this.target = null;

        target.episodePoster = null;
        target.episodeInfo = null;
        target.episodeName = null;
        target.contentSize = null;
        target.watchedProgressView = null;
        target.downloadButton = null;
    }

}
