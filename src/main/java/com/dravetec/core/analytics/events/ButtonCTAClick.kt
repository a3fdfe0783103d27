/*
 * Banner CTA click for the selected post, tagged with an event type that is stored in the
 * additional params during init.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.model.amcn.feeds.schema.Post

class ButtonCTAClick(
    selectedPost: Post?,
    event_type: String
) : BaseAnalyticsEvent(
    Category.banner,
    Action.click,
    Label.cta,
    selectedPost
) {
    init {
        addAdditionalParam(CustomDimensions.EVENT_TYPE, event_type)
    }

    /**
     * Known event_type values; the constructor accepts any string, not only these.
     */
    companion object {
        const val EVENT_TYPE_UPSELL = "upsell"
        const val EVENT_TYPE_SHOW_PAGE = "show_page"
        const val EVENT_TYPE_VIDEO = "video"
    }
}
