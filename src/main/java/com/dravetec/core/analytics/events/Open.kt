/*
 * Two hamburger-category events share an empty label and are told apart only by action, open_click
 * versus open_swipe.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

object Open {

    class Click(selectedPost: Post?) : BaseAnalyticsEvent(Category.hamburger, Action.open_click,
        Label.EMPTY, selectedPost)
    class Swipe(selectedPost: Post?) : BaseAnalyticsEvent(Category.hamburger, Action.open_swipe,
        Label.EMPTY, selectedPost)
}
