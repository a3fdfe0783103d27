/*
 * Groups the focus events for the settings navigation. All nine nested classes use category
 * settings_nav and action focus, and they differ only in their fixed Label constant. Each takes an
 * optional post and passes it to BaseAnalyticsEvent unchanged. Clicks in the same navigation go
 * through SettingsNavClick, which derives its label from the post title instead.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

object SettingsNavFocus {
    /**
     * A new focusable settings entry needs its own nested class and Label constant. Keeping
     * settings_nav and focus groups it with these.
     */
    class Account(post: Post?) : BaseAnalyticsEvent(
            Category.settings_nav,
            Action.focus,
            Label.ACCOUNT,
            post
    )

    class ClearViewingHistory(post: Post?) : BaseAnalyticsEvent(
            Category.settings_nav,
            Action.focus,
            Label.CLEAR_VIEWING_HISTORY,
            post
    )

    class ClosedCaptions(post: Post?) : BaseAnalyticsEvent(
            Category.settings_nav,
            Action.focus,
            Label.CLOSED_CAPTIONS,
            post
    )

    class AboutAmc(post: Post?) : BaseAnalyticsEvent(
            Category.settings_nav,
            Action.focus,
            Label.ABOUT_AMC,
            post
    )

    class AboutNielsen(post: Post?) : BaseAnalyticsEvent(
            Category.settings_nav,
            Action.focus,
            Label.ABOUT_NIELSEN,
            post
    )

    class AdvertisingTargeting(post: Post?) : BaseAnalyticsEvent(
            Category.settings_nav,
            Action.focus,
            Label.ADVERTISING_TARGETING,
            post
    )

    class AmcPremiere(post: Post?) : BaseAnalyticsEvent(
            Category.settings_nav,
            Action.focus,
            Label.AMC_PREMIERE,
            post
    )

    class Legal(post: Post?) : BaseAnalyticsEvent(
            Category.settings_nav,
            Action.focus,
            Label.LEGAL,
            post
    )

    class Help(post: Post?) : BaseAnalyticsEvent(
            Category.settings_nav,
            Action.focus,
            Label.HELP,
            post
    )
}
