/*
 * Groups the click events for the login help overlay. All four nested classes share category
 * login_help_overlay and action click, and they differ only in label. The qualified
 * BaseAnalyticsEvent.Category references reach the same constants that other files use
 * unqualified.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

object TempPassLogin {
    class GotIt(post: Post?) : BaseAnalyticsEvent(
            BaseAnalyticsEvent.Category.login_help_overlay,
            BaseAnalyticsEvent.Action.click,
            BaseAnalyticsEvent.Label.GOT_IT,
            post
    )

    class SignIn(post: Post?) : BaseAnalyticsEvent(
            BaseAnalyticsEvent.Category.login_help_overlay,
            BaseAnalyticsEvent.Action.click,
            BaseAnalyticsEvent.Label.SIGN_IN,
            post
    )

    class FAQ(post: Post?) : BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.login_help_overlay,
        BaseAnalyticsEvent.Action.click,
        BaseAnalyticsEvent.Label.FAQ,
        post
    )

    /**
     * Reports the CLOSE_BUTTON label.
     */
    class ClickXButton (post: Post?): BaseAnalyticsEvent(
        BaseAnalyticsEvent.Category.login_help_overlay,
        BaseAnalyticsEvent.Action.click,
        BaseAnalyticsEvent.Label.CLOSE_BUTTON,
        post
    )

}
