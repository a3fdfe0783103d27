/*
 * Popup load event labelled amcp_unavailable, whose only input is the selected post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class AmcpUnavailable(
    selectedPost: Post?,
) : BaseAnalyticsEvent(
    BaseAnalyticsEvent.Category.popup,
    BaseAnalyticsEvent.Action.load,
    BaseAnalyticsEvent.Label.amcp_unavailable,
    selectedPost,
)
