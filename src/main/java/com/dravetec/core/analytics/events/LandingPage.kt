/*
 * Events from screens filed under amcp_more_info_page and amcp_faq_page; every class adds the API
 * URL to its additional params in its init block, so the URL travels with category, action, label
 * and post. Most classes use a fixed label constant, while item clicks label by their snake-cased
 * text and swipes label by page number. Each class is built once per user action and needs no
 * further calls.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.extensions.toSnakeCase
import com.dravetec.core.model.amcn.feeds.schema.Post

object LandingPage {
    /**
     * Back-to-account click; the nullable apiUrl is handed to addAdditionalParam as received.
     */
    class ClickBackToAccount(selectedPost: Post?, apiUrl: String?) : BaseAnalyticsEvent(
        Category.amcp_more_info_page,
        Action.click,
        Label.back_to_account,
        selectedPost
    ) {
        init {
            addAdditionalParam(CustomDimensions.API_URL, apiUrl)
        }
    }

    class SignIn(selectedPost: Post?, apiUrl: String?) : BaseAnalyticsEvent(
        Category.amcp_more_info_page,
        Action.click,
        Label.SIGN_IN,
        selectedPost
    ) {
        init {
            addAdditionalParam(CustomDimensions.API_URL, apiUrl)
        }
    }

    /**
     * Item click on the more-info page; mText supplies the label, so the Label.NONE passed to the
     * base is not what getLabel returns.
     */
    class MoreInfoPageItemClick(selectedPost: Post?, private val mText: String?, apiUrl: String?) : BaseAnalyticsEvent(
        Category.amcp_more_info_page,
        Action.click,
        Label.NONE,
        selectedPost
    ) {
        init {
            addAdditionalParam(CustomDimensions.API_URL, apiUrl)
        }

        /**
         * Converts the item's display text with the toSnakeCase extension instead of using a fixed
         * label constant.
         */
        override fun getLabel() = mText.toSnakeCase()
    }

    /**
     * Same shape as MoreInfoPageItemClick but filed under the amcp_faq_page category.
     */
    class FaqPageItemClick(selectedPost: Post?, private val mText: String?, apiUrl: String?) : BaseAnalyticsEvent(
        Category.amcp_faq_page,
        Action.click,
        Label.NONE,
        selectedPost
    ) {
        init {
            addAdditionalParam(CustomDimensions.API_URL, apiUrl)
        }

        override fun getLabel() = mText.toSnakeCase()
    }

    class CloseLandingPage(selectedPost: Post?, apiUrl: String?) : BaseAnalyticsEvent(
        Category.amcp_more_info_page,
        Action.click,
        Label.X_BUTTON,
        selectedPost
    ) {
        init {
            addAdditionalParam(CustomDimensions.API_URL, apiUrl)
        }
    }

    class LearnMore(selectedPost: Post?, apiUrl: String?) : BaseAnalyticsEvent(
        Category.amcp_more_info_page,
        Action.click,
        Label.LEARN_MORE,
        selectedPost
    ) {
        init {
            addAdditionalParam(CustomDimensions.API_URL, apiUrl)
        }
    }

    /**
     * Swipe-left event; the Label.EMPTY given to the base is superseded by the page number.
     */
    class SwipeLeft(selectedPost: Post?, apiUrl: String?, private val pageNumber: Int) : BaseAnalyticsEvent(
        Category.amcp_more_info_page,
        Action.swipe_left,
        Label.EMPTY,
        selectedPost
    ) {
        init {
            addAdditionalParam(CustomDimensions.API_URL, apiUrl)
        }

        /**
         * Page number 4 becomes label "4".
         */
        override fun getLabel() = pageNumber.toString()
    }

    /**
     * Mirror of SwipeLeft with the swipe_right action.
     */
    class SwipeRight(selectedPost: Post?, apiUrl: String?, private val pageNumber: Int) : BaseAnalyticsEvent(
        Category.amcp_more_info_page,
        Action.swipe_right,
        Label.EMPTY,
        selectedPost
    ) {
        init {
            addAdditionalParam(CustomDimensions.API_URL, apiUrl)
        }

        override fun getLabel() = pageNumber.toString()
    }
}
