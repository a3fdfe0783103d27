/*
 * Focus event for the more-info page that also records the API URL under CustomDimensions.API_URL.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.model.amcn.feeds.schema.Post

class AdFreeMenuFocus(
    selectedPost: Post?,
    private val focusedItem: String,
    apiUrl: String?,
) : BaseAnalyticsEvent(
    BaseAnalyticsEvent.Category.amcp_more_info_page,
    BaseAnalyticsEvent.Action.focus,
    BaseAnalyticsEvent.Label.NONE,
    selectedPost,
) {
    init {
        addAdditionalParam(CustomDimensions.API_URL, apiUrl)
    }

    /**
     * Returns focusedItem in place of the Label.NONE passed to the base constructor.
     */
    override fun getLabel(): String = focusedItem
}
