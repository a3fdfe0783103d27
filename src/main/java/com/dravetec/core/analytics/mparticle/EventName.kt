/*
 * Defines the event names that AmcnBaseEvent passes to MPEvent.Builder, checked at lint time
 * through the StringDef on the source-retained @EventName.
 */
package com.dravetec.core.analytics.mparticle

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
    EventName.POP_UP_DISPLAY,
    EventName.POP_UP_CLICK,
    EventName.SWIMLANE_FOCUS,
    EventName.SWIMLANE_CLICK,
    EventName.ACCOUNT_SIGN_UP,
    EventName.AMCP_JOIN_CLICK,
    EventName.MEDIA_MINUTE_PING,
    EventName.MEDIA_SECOND_PING,
    EventName.MEDIA_VIDEO_PERCENTILE,
    EventName.MVPD_LOGIN,
    EventName.SHOW_LANE_CLICK,
    EventName.SHOW_LANE_FOCUS,
    EventName.MVPD_LOGOUT,
    EventName.AMCP_UPSELL_CLICK,
)
annotation class EventName {
    companion object {
        /**
         * The three media names use spaced, capitalised text, unlike the snake_case names below;
         * the name is sent as written, so this difference reaches the recorded events.
         */
        const val MEDIA_MINUTE_PING = "Minute Ping"
        const val MEDIA_SECOND_PING = "Second Ping"
        const val MEDIA_VIDEO_PERCENTILE = "Video Percentile"
        /**
         * ShowLaneEvent takes its name as a plain String argument rather than fixing one, so these
         * two values are chosen where it is constructed.
         */
        const val SHOW_LANE_FOCUS = "show_lane_focus"
        const val SHOW_LANE_CLICK = "show_lane_click"
        const val SWIMLANE_FOCUS = "swimlane_focus"
        const val SWIMLANE_CLICK = "swimlane_click"
        const val ACCOUNT_SIGN_UP = "account_sign_up"
        const val AMCP_JOIN_CLICK = "amcp_join_click"
        const val POP_UP_DISPLAY = "pop_up_display"
        const val POP_UP_CLICK = "pop_up_click"
        const val MVPD_LOGIN = "mvpd_login"
        const val MVPD_LOGOUT = "mvpd_logout"
        const val AMCP_UPSELL_CLICK = "amcp_upsell_click"
    }
}
