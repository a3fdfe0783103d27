/*
 * A top_nav focus event whose label is supplied by the caller. getLabel overrides the Label.EMPTY
 * that is passed to the base.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class TopNavFocusThree(
        post: Post?,
        private val label: String
        ) : BaseAnalyticsEvent(
        Category.top_nav,
        Action.focus,
        Label.EMPTY,
        post
) {
    override fun getLabel(): String {
        return label
    }
}
