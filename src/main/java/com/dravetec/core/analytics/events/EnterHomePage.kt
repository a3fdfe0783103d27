/*
 * Home-page entry event with no action and no label, tied to the selected post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class EnterHomePage(
    selectedPost: Post?
) : BaseAnalyticsEvent(
    Category.home_page,
    Action.none,
    Label.NONE,
    selectedPost
)
