/*
 * Collects the string keys used for custom attributes on mParticle events, as constants in the
 * companion of a source-retained annotation. The StringDef list lets Android lint flag a String
 * argument annotated with @Attribute that is not one of these constants. The annotation itself has
 * no runtime presence. AmcnBaseEvent writes EVENT_LABEL into its attribute maps and, for upsell
 * clicks, also writes SWIMLANE_ROW and SWIMLANE_COL.
 */
package com.dravetec.core.analytics.mparticle

import androidx.annotation.StringDef

@StringDef(
    Attribute.SEASON_NUMBER,
    Attribute.EPISODE_NUMBER,
    Attribute.EPISODE_NAME,
    Attribute.MEDIA_SESSION_ID,
    Attribute.VIDEO_CATEGORY,
    Attribute.VIDEO_TITLE,
    Attribute.NETWORK,
    Attribute.SCREEN_NAME,
    Attribute.POSITION,
    Attribute.MILESTONE,
    Attribute.VIDEO_START_TYPE,
    Attribute.VIDEO_END_TYPE,
    Attribute.PLAYBACK_DURATION,
    Attribute.VIDEO_POSITION,
    Attribute.VIDEO_PLAY_ON_AUTO_ADVANCE,
    Attribute.APP_STATE,
    Attribute.PLAYHEAD_POSITION,
    Attribute.AMCN_UUID,
    Attribute.LAST_SCREEN_VIEWED,
    Attribute.DEVICE,
    Attribute.GA_UID,
    Attribute.AUTH_STATE,
    Attribute.LAST_UPSELL_CLICKED,
    Attribute.SWIMLANE_NAME,
    Attribute.ITEM_INDEX,
    Attribute.CONTENT_SEASON,
    Attribute.CONTENT_TYPE,
    Attribute.CONTENT_TITLE,
    Attribute.CONTENT_DURATION,
    Attribute.CONTENT_ASSET_ID,
    Attribute.CONTENT_SHOW,
    Attribute.CABLE_PROVIDER,
    Attribute.RELATIVE_URL,
    Attribute.ERROR_TYPE,
    Attribute.ERROR_MESSAGE,
    Attribute.ERROR_CODE,
    Attribute.EVENT_LABEL,
    Attribute.SWIMLANE_ROW,
    Attribute.SWIMLANE_COL,
    Attribute.BUTTON_NAME,
    Attribute.CONTENT_ID,
    Attribute.SEASON_NUMBER,
    Attribute.SEASON,
    Attribute.SHOW,
    Attribute.ADOBE_ID,
)

/**
 * SOURCE retention drops the annotation at compile time, so it constrains values only during lint
 * checks, never at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class Attribute {
    companion object {
        const val SEASON_NUMBER = "season_number"
        const val EPISODE_NUMBER = "episode_number"
        const val EPISODE_NAME = "episode_name"
        const val MEDIA_SESSION_ID = "media_session_id"
        const val VIDEO_CATEGORY = "video_category"
        const val VIDEO_TITLE = "video_title"
        const val NETWORK = "network"
        const val SCREEN_NAME = "screen_name"
        const val POSITION = "position"
        const val MILESTONE = "milestone"
        const val VIDEO_START_TYPE = "video_start_type"
        const val VIDEO_END_TYPE = "video_end_type"
        const val PLAYBACK_DURATION = "playback_duration"
        const val VIDEO_POSITION = "video_position"
        const val VIDEO_PLAY_ON_AUTO_ADVANCE = "video_play_on_auto_advance"
        const val APP_STATE = "app_state"
        const val PLAYHEAD_POSITION = "playhead_position"
        const val AMCN_UUID = "amcn_uuid"
        const val LAST_SCREEN_VIEWED = "last_screen_viewed"
        const val DEVICE = "device"
        const val GA_UID = "ga_uid"
        const val AUTH_STATE = "auth_state"
        const val LAST_UPSELL_CLICKED = "last_upsell_clicked"
        const val SWIMLANE_NAME = "swimlane_name"
        const val ITEM_INDEX = "item_index"
        const val CONTENT_SEASON = "content_season"
        const val CONTENT_TYPE = "content_type"
        const val CONTENT_TITLE = "content_title"
        const val CONTENT_DURATION = "content_duration"
        const val CONTENT_ASSET_ID = "content_asset_id"
        const val CONTENT_SHOW = "content_show"
        const val CABLE_PROVIDER = "cable_provider"
        const val RELATIVE_URL = "relative_url"
        const val ERROR_TYPE = "error_type"
        const val ERROR_MESSAGE = "error_message"
        const val ERROR_CODE = "error_code"
        /**
         * Key under which AmcnBaseEvent stores the label argument; it overwrites any value the
         * caller put in the attribute map under this key.
         */
        const val EVENT_LABEL = "event_label"
        const val SWIMLANE_ROW = "swimlane_row"
        /**
         * The key text is "swimlane_column", not "swimlane_col", so anything reading the sent
         * attributes must use the full word.
         */
        const val SWIMLANE_COL = "swimlane_column"
        const val BUTTON_NAME = "button_name"
        const val CONTENT_ID = "content_id"
        /**
         * SEASON, SEASON_NUMBER and CONTENT_SEASON are three distinct keys, so a value stored
         * under one is not found under the others.
         */
        const val SEASON = "season"
        const val SHOW = "show"
        const val ADOBE_ID = "adobe_id"

    }
}
