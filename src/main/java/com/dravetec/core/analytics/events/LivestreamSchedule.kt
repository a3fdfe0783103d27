/*
 * Expanding the livestream schedule, built with the expand action and SCHEDULE label.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class LivestreamSchedule(
    selectedPost: Post?
) : BaseAnalyticsEvent(
    Category.livestream_page,
    Action.expand,
    Label.SCHEDULE,
    selectedPost
)
