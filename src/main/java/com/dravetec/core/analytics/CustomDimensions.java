/*
 * Names the custom dimension keys attached to analytics hits. Each constant carries a fixed
 * lowercase key string, and getName returns that string rather than the constant's own name.
 */
package com.dravetec.core.analytics;

public enum CustomDimensions {
    EPISODE_NUMERIC("episode_numeric"),
    SHOW("show"),
    SEASON("season"),
    EPISODE_NAME("episode_name"),
    EVENT_TYPE("event_type"),
    CABLE_PROVIDER("cable_provider"),
    AMCN_UUID("amcn_uuid"),
    GA_UID("ga_uid"),
    DEVICE("device"),
    NETWORK("network"),
    VIDEO_TITLE("video_title"),
    VIDEO_CATEGORY("video_category"),
    VIDEO_PID("video_pid"),
    SENDER_TYPE("sender_type"),
    AUTH_STATE("auth_state"),
    APP_STATE("app_state"),
    APP_VERSION("app_version"),
    OPERATING_SYSTEM("operating_system"),
    OPERATING_SYSTEM_VERSION("operating_system_version"),
    VIDEO_PLAYBACK_DURATION("video_playback_duration"),
    VIDEO_PLAYBACK_TIMESTAMP("video_playback_timestamp"),
    VIDEO_TOTAL_PLAYBACK_DURATION("video_total_playback_duration"),
    VIDEO_POSITION("video_position"),
    VIDEO_PLAY_ON_AUTO_ADVANCE("video_play_on_auto_advance"),
    SEARCH_QUERY("search_query"),
    DESTINATION_NAME("destination_name"),
    RELATIVE_URL("relative_url"),
    DEVICE_MODEL_INFO("device_model_info"),
    VIDEO_START_TYPE("video_start_type"),
    IS_OFFLINE("is_offline"),
    IS_OFFLINE_MODE("is_offline_mode"),
    IS_DOWNLOADED("is_downloaded"),
    PREMIERE_TYPE("premiere_type"),
    ADOBE_ID("adobe_id"),
    API_URL("api_url"),
    IS_AMCN_LOGGED_IN("is_amcn_logged_in"),
    AMCN_USER_ID("amcn_user_id"),
    COUNTDOWN_POSITION("countdown_position"),
    IS_FALLBACK_ASSET("is_fallback_asset"),
    VIDEO_TYPE("video_type"),
    /**
     * getName returns the same string for this constant and for IS_AMCN_LOGGED_IN, so keys are not
     * unique across constants.
     */
    is_amcn_logged_in("is_amcn_logged_in"),
    PLAYLIST_ID("playlist_id"),
    FEATURE_0("feature_0"),
    FEATURE_2("feature_2"),
    FEATURE_3("feature_3"),
    FEATURE_4("feature_4"),
    FEATURE_5("feature_5"),
    BI_ID("bi_id"),
    /**
     * The key differs from the constant name here: LR_ID.getName() returns "liveramp_id", not
     * "lr_id".
     */
    LR_ID("liveramp_id"),
        ;

    /**
     * Holds the key string passed in the constant list above, which is separate from the
     * identifier that Enum.name() reports.
     */
    private String name;

    CustomDimensions(String name) {
        this.name = name;
    }

    /**
     * Returns the key, not the identifier. For example, SHOW.name() is "SHOW" while SHOW.getName()
     * is "show".
     */
    public String getName() {
        return name;
    }
}
