/*
 * Maps each feature flag to the key string that FeatureVariableReaderImpl passes as feature.id to
 * the Optimizely client on every variable lookup.
 */
package com.dravetec.core.model.optimizely

import com.dravetec.core.CoreAppClass

enum class Feature(val id: String) {
    PLAYBACK_BUFFERING_SETTINGS("AMCNAE-11397"),
    DUMMY_FEATURE_KEY("dummy_feature_key"),
    UPSELL_AFTER_AUTH("amc_firetv_amcnae2198"),
    AMC_PLUS_MESSAGE("amc_firetv_apad1063"),
    HOME_UPSELL("amc_android_amcnae4678"),
    FIRTV_CREDITS_AUTO_ADVANCE("FEATURE_AMCNAE4639"),
    ANDROIDTV_CREDITS_AUTO_ADVANCE("amc_androidtv_amcnae9293"),
    WELCOME_FLOW_HOLDOUT("FEATURE_FIRETV_DE-557"),
    WETV_SHOW_MENU("wetv_firetv_amcnae6664"),
    PROGRESS_BAR("amc_firetv_amcnae7889"),
    AMCN_ACCOUNT_AUTH("amc_firetv_devp5444"),
    VOYAGER_USER("amc_firetv_devp5437"),
    BEST_CHRISTMAS_EVER_FIRE_TV("amc_firetv_amcnae9205"),
    BEST_CHRISTMAS_EVER_ANDROID_TV("amc_androidtv_amcnae9357"),
    BEST_CHRISTMAS_EVER_MOBILE("amc_android_amcnae9347"),
    NEW_RELIC_VIDEO_MONITORING("amc_android_de919"),
    MOBILE_AUTO_ADVANCE("amc_android_amcnae9483"),
    REBRANDING_NAVIGATION("amc_android_amcnae10411"),
    SEARCH_SUGGESTIONS("amc_android_amcnae11048"),
    FIRE_TV_BETTER_CALL_SAUL_UNAVAILABLE_MESSAGE("amc_firetv_amcnae10931"),
    MOBILE_BETTER_CALL_SAUL_UNAVAILABLE_MESSAGE("amc_android_amcnae11058"),
    ANDROID_TV_BETTER_CALL_SAUL_UNAVAILABLE_MESSAGE("amc_androidtv_amcnae11055"),
    /**
     * The id is built once, when the enum is first initialized, so it keeps the
     * CoreAppClass.deviceType of that moment: a value of tv gives tv_apad3, and a device type set
     * later does not change it.
     */
    CONTENT_COMPILER("${CoreAppClass.deviceType}_apad3")
}
