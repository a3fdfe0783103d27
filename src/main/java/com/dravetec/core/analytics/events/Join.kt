/*
 * Join-related click events under amcp_join, one class per destination label; MoreInfoPage can
 * also append a page number to its action.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

object Join {
    class SettingsPage(selectedPost: Post?) : BaseAnalyticsEvent(
        Category.amcp_join,
        Action.click,
        Label.nav_settings_page,
        selectedPost
    )

    /**
     * pageNumber defaults to empty, which leaves the base action unchanged.
     */
    class MoreInfoPage(selectedPost: Post?, private val pageNumber: String = "") : BaseAnalyticsEvent(
        Category.amcp_join,
        Action.click,
        Label.nav_amcp_more_info_page,
        selectedPost
    ) {

        /**
         * With pageNumber "2" the action becomes the base action followed by " | 2"; an empty
         * value returns the base action as is.
         */
        override fun getAction() =
            if (pageNumber.isEmpty()) {
                super.getAction()
            } else {
                "${super.getAction()} | $pageNumber"
            }
    }

    class LearnMore(selectedPost: Post?) : BaseAnalyticsEvent(
        Category.amcp_join,
        Action.click,
        Label.nav_learn_more,
        selectedPost
    )

    class FaqPage(selectedPost: Post?) : BaseAnalyticsEvent(
        Category.amcp_join,
        Action.click,
        Label.nav_amcp_faq_page,
        selectedPost
    )
}
