/*
 * A fixed show_page, expand, SEASON_DROPDOWN analytics event carrying an optional post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class SeasonDropdownExpand(post: Post?) : BaseAnalyticsEvent(
        Category.show_page,
        Action.expand,
        Label.SEASON_DROPDOWN,
        post
)
