/*
 * Groups click events for the MVPD voyager prompt. Each nested class fixes category
 * mvpd_voyager_prompt and action click, differs only in its label, and takes just the selected
 * post from the caller.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

object MvpdVoyagerPrompt {

    class NeedHelp(selectedPost: Post?) : BaseAnalyticsEvent(Category.mvpd_voyager_prompt,
        Action.click, Label.NEED_HELP, selectedPost)
    class LearnMore(selectedPost: Post?) : BaseAnalyticsEvent(Category.mvpd_voyager_prompt,
        Action.click, Label.LEARN_MORE, selectedPost)
    class SubscribeNow(selectedPost: Post?) : BaseAnalyticsEvent(Category.mvpd_voyager_prompt,
        Action.click, Label.SUBSCRIBE_NOW, selectedPost)
    /**
     * SubscriberSignIn, SearchAllProviders and Mvpd use lowercase label constants, unlike the
     * uppercase ones around them.
     */
    class SubscriberSignIn(selectedPost: Post?) : BaseAnalyticsEvent(Category.mvpd_voyager_prompt,
        Action.click, Label.subscriber_sign_in, selectedPost)
    class SearchAllProviders(selectedPost: Post?) : BaseAnalyticsEvent(Category.mvpd_voyager_prompt,
        Action.click, Label.search_all_providers, selectedPost)
    class Mvpd(selectedPost: Post?) : BaseAnalyticsEvent(Category.mvpd_voyager_prompt,
        Action.click, Label.mvpd, selectedPost)
    /**
     * Kept apart from SubscriberSignIn by label alone: SIGN_IN instead of subscriber_sign_in.
     */
    class SignIn(selectedPost: Post?) : BaseAnalyticsEvent(Category.mvpd_voyager_prompt,
        Action.click, Label.SIGN_IN, selectedPost)

}
