/*
 * Click on the content-availability upsell under the amcp_upsell category, tied to the selected
 * post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class ContentAvailabilityUpSellClick(
    selectedPost: Post?
) : BaseAnalyticsEvent(
    Category.amcp_upsell,
    Action.click,
    Label.CONTENT_AVAILABILITY_UPSELL_CLICK,
    selectedPost
)
