/*
 * Extends the base episode row with a download button. The list of downloaded pids is held by
 * reference, so the creator of the holder sees every change made here. A tap on the download
 * button adds the post's pid to the list, and later binds read the list to set the button's state.
 * bindExtras runs at the end of the base bind, so the button is set up after the rest of the row.
 */
package com.meltanix.mobile.ui.screens.show;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetec.core.adobe.AdobeHelper;
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.ui.screens.home.swimLane.BaseViewCallback;
import com.meltanix.mobile.ui.utils.MobileUtils;

import java.util.List;

class DownloadEpisodesViewHolder extends EpisodeViewHolder {

    private List<String> downloadedPids;

    DownloadEpisodesViewHolder(View itemView, List<String> downloadedPids, String sourceKey, AmcnFieldShowBranding showBranding) {
        super(itemView, sourceKey, showBranding);

        this.downloadedPids = downloadedPids;
    }

    @Override
    public void bindExtras(Post post, BaseViewCallback callback) {
        super.bindExtras(post, callback);

        downloadButton.setOnClickListener(view -> onPlayClicked(
                callback,
                post,
                view
        ));

        String pid = Util.getPostPid(post);
        downloadButton.setPost(post);
        downloadButton.setVisibility(MobileUtils.isVideoDownloadable(
                itemView.getContext(),
                post,
                AdobeHelper.isPremierUser()) ? View.VISIBLE : View.GONE
        );

        // State 4 is set only when the pid is in the list and the button is at state 0. Otherwise
        // the state setPost read from the engine stays; only a processing state (4) left over from
        // another row, or a button with no pid, is reset to 0.
        if (downloadedPids.contains(pid)) {
            if (downloadButton.getState() == 0) {
                downloadButton.setState(4);
            }
        } else if (TextUtils.isEmpty(pid) || downloadButton.getState() == 4) {
            downloadButton.setState(0);
        }
    }

    /**
     * The pid is added to the list once, before the listener call, and is not added again on later
     * taps. A post with an empty pid is still passed to the listener but is not recorded. The
     * callback is cast to EpisodeClickListener.
     */
    private void onPlayClicked(BaseViewCallback callback, Post post, View view) {
        if (callback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            String pid = Util.getPostPid(post);

            if (!TextUtils.isEmpty(pid)) {
                if (!downloadedPids.contains(pid)){
                    downloadedPids.add(Util.getPostPid(post));
                }
            }
            ((EpisodeClickListener) callback).onDownloadEpisodeClicked(post, downloadButton);
        }
    }
}
