/*
 * Fixed click event with category livestream_landing_page and label WATCH_LIVE for the given post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class WatchLive(selectedPost: Post?) : BaseAnalyticsEvent(
    Category.livestream_landing_page,
    Action.click,
    Label.WATCH_LIVE,
    selectedPost
)
