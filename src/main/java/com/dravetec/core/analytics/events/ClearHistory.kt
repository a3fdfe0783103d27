/*
 * Click event for clearing history, built with an empty label and the selected post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class ClearHistory(
    selectedPost: Post?
) : BaseAnalyticsEvent(
    Category.clear_history,
    Action.click,
    Label.EMPTY,
    selectedPost
)
