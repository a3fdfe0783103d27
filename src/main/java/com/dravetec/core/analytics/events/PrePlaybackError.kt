package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class PrePlaybackError(val throwable: Throwable, post: Post?) :
    BaseAnalyticsEvent(null, null, null, post) {

    // The selected post is expected to be set for this event
    override fun getSelectedPost(): Post {
        return mSelectedPost
    }
}
