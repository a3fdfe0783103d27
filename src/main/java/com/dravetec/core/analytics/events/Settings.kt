/*
 * Groups the settings-screen click events. Every nested class fixes category settings and action
 * click, differs only in its label, and hands the optional post to the base unchanged.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

object Settings {
    class SubscribeNow(post: Post?) : BaseAnalyticsEvent(
            Category.settings,
            Action.click,
            Label.subscribe_now,
            post
    )

    class SubscriberSignIn(post: Post?) : BaseAnalyticsEvent(
            Category.settings,
            Action.click,
            Label.subscriber_sign_in,
            post
    )

    class TvProviderSignIn(post: Post?) : BaseAnalyticsEvent(
            Category.settings,
            Action.click,
            Label.tv_provider_sign_in,
            post
    )

    /**
     * Uses the same Label.SIGN_OUT constant as Select's signed-in case, and the settings category
     * tells the two apart.
     */
    class SignOut(post: Post?) : BaseAnalyticsEvent(
            Category.settings,
            Action.click,
            Label.SIGN_OUT,
            post
    )

    class LearnMore(post: Post?) : BaseAnalyticsEvent(
            Category.settings,
            Action.click,
            Label.LEARN_MORE,
            post
    )

}
