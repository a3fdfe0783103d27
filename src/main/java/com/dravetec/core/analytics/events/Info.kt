/*
 * Show-page info click, labelled INFO and tied to the selected post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class Info(selectedPost: Post?) : BaseAnalyticsEvent(
    Category.show_page,
    Action.click,
    Label.INFO,
    selectedPost
)
