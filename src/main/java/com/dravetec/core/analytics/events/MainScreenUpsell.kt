/*
 * Upsell click from the main screen, labelled NAV_MAIN_SCREEN and tied to the selected post.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class MainScreenUpsell(
    selectedPost: Post?
) : BaseAnalyticsEvent(
    Category.amcp_upsell,
    Action.click,
    Label.NAV_MAIN_SCREEN,
    selectedPost
)
