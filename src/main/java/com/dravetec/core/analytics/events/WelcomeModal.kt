/*
 * Welcome-page and post-authentication click events whose label is the snake-cased button text
 * rather than a fixed Label. Both send Action.click, and they differ only in category.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.extensions.toSnakeCase
import com.dravetec.core.model.amcn.feeds.schema.Post

object WelcomeModal {
    class WelcomeButtonClick(selectedPost: Post?, private val text: String?) : BaseAnalyticsEvent(
        Category.welcome_page,
        Action.click,
        Label.NONE,
        selectedPost
    ) {

        /**
         * toSnakeCase is called on possibly null text, so what the label is for null text depends
         * on that extension.
         */
        override fun getLabel(): String? {
            return text.toSnakeCase()
        }
    }

    class AfterAuthButtonClick(selectedPost: Post?, private val text: String?) : BaseAnalyticsEvent(
        Category.welcome_auth_page,
        Action.click,
        Label.NONE,
        selectedPost
    ) {

        override fun getLabel(): String? {
            return text.toSnakeCase()
        }
    }
}
