/*
 * Click on getting a new code, built with an empty label and the selected post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class GetNewCode(selectedPost: Post?) : BaseAnalyticsEvent(
    Category.get_new_code,
    Action.click,
    Label.EMPTY,
    selectedPost
)
