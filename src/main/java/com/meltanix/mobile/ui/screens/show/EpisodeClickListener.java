/*
 * Callback for episode rows, with one method for opening an episode and one for a download tap
 * that also receives the row's download button.
 */
package com.meltanix.mobile.ui.screens.show;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.ui.screens.downloads.controls.DownloadImageButton;
import com.meltanix.mobile.ui.screens.home.swimLane.BaseViewCallback;

public interface EpisodeClickListener extends BaseViewCallback {
    void onEpisodeClicked(Post post);

    void onDownloadEpisodeClicked(Post post, DownloadImageButton downloadButton);
}
