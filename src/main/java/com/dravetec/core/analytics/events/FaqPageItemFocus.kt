/*
 * FAQ item focus event that stores the API URL as an additional param.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.model.amcn.feeds.schema.Post

class FaqPageItemFocus(
    selectedPost: Post?,
    apiUrl: String?,
    private val mFocusedItemPosition: Int
) : BaseAnalyticsEvent(
    Category.amcp_faq_page,
    Action.focus,
    Label.NONE,
    selectedPost
) {
    init {
        addAdditionalParam(CustomDimensions.API_URL, apiUrl)
    }

    /**
     * Focused position 3 yields label "3"; the Label.NONE given to the base constructor is not
     * what this returns.
     */
    override fun getLabel() = mFocusedItemPosition.toString()
}
