/*
 * Binds the seven view fields of a downloaded-season row holder and clears them on unbind; these
 * are the queue row's six views plus a play icon. Every field is filled in the constructor, and
 * unbind may run only once.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravetec.core.ui.customViews.WatchedProgressView;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;

public class DownloadedSeasonMobileAdapter$ViewHolder_ViewBinding implements Unbinder {
    private DownloadedSeasonMobileAdapter.ViewHolder target;

    @UiThread
    public DownloadedSeasonMobileAdapter$ViewHolder_ViewBinding(
            DownloadedSeasonMobileAdapter.ViewHolder target,
            View source
    ) {
        this.target = target;

        // Each view is found by id and cast to the given class. A missing or wrongly typed view
        // throws, with the quoted field name in the message.
        target.episodePoster = Utils.findRequiredViewAsType(source, R.id.episode_poster, "field 'episodePoster'", ImageView.class);
        target.episodeInfo = Utils.findRequiredViewAsType(source, R.id.episode_info, "field 'episodeInfo'", TextView.class);
        target.episodeName = Utils.findRequiredViewAsType(source, R.id.episode_name, "field 'episodeName'", TextView.class);
        target.contentSize = Utils.findRequiredViewAsType(source, R.id.content_size, "field 'contentSize'", TextView.class);
        target.watchedProgressView = Utils.findRequiredViewAsType(source, R.id.watched_progress_view, "field 'watchedProgressView'", WatchedProgressView.class);
        target.downloadButton = Utils.findRequiredViewAsType(source, R.id.episode_download, "field 'downloadButton'", DownloadImageButton.class);
        target.playIcon = Utils.findRequiredViewAsType(source, R.id.play_icon, "field 'playIcon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadedSeasonMobileAdapter.ViewHolder target = this.target;
        // A repeated unbind fails here because the first call cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the target before the fields is what lets a repeat call reach the check above.
        this.target = null;

        target.episodePoster = null;
        target.episodeInfo = null;
        target.episodeName = null;
        target.contentSize = null;
        target.watchedProgressView = null;
        target.downloadButton = null;
        target.playIcon = null;
    }
}
