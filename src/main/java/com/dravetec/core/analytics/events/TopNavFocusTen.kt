/*
 * An amcp_upsell focus event on the top navigation that also attaches three campaign parameters.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class TopNavFocusTen (post: Post?) : BaseAnalyticsEvent(
        Category.amcp_upsell,
        Action.focus,
        Label.nav_top_nav,
        post
) {
    /**
     * Runs after the base constructor, so the campaign keys are added to an event that is already
     * built.
     */
    init {
        addCampaignParams(HashMap<String, String>().apply {
            put("cs", "amcp_upsell")
            put("cm", "in_app")
            put("cn", "top_nav_upsell")
        })
    }
}
