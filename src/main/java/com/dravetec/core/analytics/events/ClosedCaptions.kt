/*
 * Caption toggle events: On and Off share category and click action, differing only in the label
 * that records the new state.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

object ClosedCaptions {
    class On(selectedPost: Post?) : BaseAnalyticsEvent(
        Category.closed_captions,
        Action.click,
        Label.CC_ON,
        selectedPost
    )

    class Off(selectedPost: Post?) : BaseAnalyticsEvent(
        Category.closed_captions,
        Action.click,
        Label.CC_OFF,
        selectedPost
    )
}
