/*
 * Download-video event that also implements VideoDataEvent, exposing the selected post it was
 * built with through getPost.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class DownloadVideo(
    selectedPost: Post?
) : BaseAnalyticsEvent(
    Category.download_video,
    Action.download_video,
    Label.DOWNLOAD_VIDEO,
    selectedPost
), VideoDataEvent {
    override fun getPost(): Post? = mSelectedPost
}
