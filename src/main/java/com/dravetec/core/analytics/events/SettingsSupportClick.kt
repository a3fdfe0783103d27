/*
 * A settings-navigation click event with a fixed SUPPORT label and no post.
 */
package com.dravetec.core.analytics.events

class SettingsSupportClick : BaseAnalyticsEvent(
        Category.settings_nav,
        Action.click,
        Label.SUPPORT,
        null
)
