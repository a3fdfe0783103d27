/*
 * Two ways of closing the hamburger menu; Click and Swipe differ only in their action and share
 * category, empty label and post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

object Close {
    class Click(selectedPost: Post?) : BaseAnalyticsEvent(
        Category.hamburger,
        Action.close_click,
        Label.EMPTY,
        selectedPost
    )

    class Swipe(selectedPost: Post?) : BaseAnalyticsEvent(
        Category.hamburger,
        Action.close_swipe,
        Label.EMPTY,
        selectedPost
    )
}
