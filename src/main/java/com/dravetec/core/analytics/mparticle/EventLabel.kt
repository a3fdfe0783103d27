/*
 * Lists the fixed values an event's event_label attribute can take, with a StringDef so lint can
 * check String parameters annotated with @EventLabel. The popup and logout events in AmcnBaseEvent
 * pick their labels from here.
 */
package com.dravetec.core.analytics.mparticle

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    EventLabel.AUTH_UPSELL,
    EventLabel.HAMBURGER_MENU,
    EventLabel.AUTH_PASSIVE,
    EventLabel.AUTH_TEMP_PASS,
    EventLabel.AUTH_ACTIVE,
    EventLabel.AUTH_SSO,
    EventLabel.AUTHENTICATION,
    EventLabel.FAQ,
    EventLabel.SETTINGS_PAGE,
    EventLabel.MOVIES_PAGE,
    EventLabel.HOME_PAGE,
    EventLabel.TOP_NAV,
    EventLabel.CONTENT_AVAILABILITY,
    EventLabel.UPSELL_PAGE,
    EventLabel.AMC_PLUS,
    EventLabel.EPISODE_PAGE,
    EventLabel.SEASON_PAGE,
    EventLabel.NONE,
)
annotation class EventLabel {
    companion object {
        const val EPISODE_PAGE = "episode_page"
        const val AUTH_UPSELL = "auth_upsell"
        const val AUTH_PASSIVE = "passive"
        /**
         * AUTH_PASSIVE, AUTH_TEMP_PASS and AUTH_ACTIVE are the labels that tell the three
         * LogOutEvent subclasses apart.
         */
        const val AUTH_TEMP_PASS = "temp_pass"
        const val AUTH_ACTIVE = "active"
        const val AUTH_SSO = "sso"
        const val AUTHENTICATION = "authentication"
        const val SETTINGS_PAGE = "settings_page"
        const val FAQ = "faq"
        const val MOVIES_PAGE = "movies_page"
        const val HOME_PAGE = "home_page"
        const val TOP_NAV = "top_nav"
        const val CONTENT_AVAILABILITY = "content_availability"
        const val UPSELL_PAGE = "upsell_page"
        const val AMC_PLUS = "xfinity_amc_plus"
        /**
         * NONE sends the literal text "none"; passing a null label to AmcnBaseEvent instead adds
         * no event_label entry at all.
         */
        const val NONE = "none"
        const val SEASON_PAGE = "season_page"
        const val HAMBURGER_MENU = "hamburger_menu"
    }
}
