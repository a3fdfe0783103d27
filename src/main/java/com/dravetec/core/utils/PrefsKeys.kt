/*
 * Compile-time string constants that other code refers to by name. The string values are what gets
 * matched, not the names, so renaming a constant changes nothing at runtime, while editing a value
 * changes the key being looked up. Values mix lowercase and uppercase forms, and each must stay
 * distinct from the others for lookups to stay apart.
 */
package com.dravetec.core.utils

const val NIELSEN_MEASUREMENT: String = "nielsen_measurement"
const val WAS_CRASH: String = "was_crash"
const val AUTH_N_TTL: String = "was_authorized"
const val GA_UUID: String = "uuid"
const val RECENTLY_WATCHED: String = "recently_watched"
const val RECENTLY_WATCHED_SLOTH_TV: String = "recently_watched_sloth_tv"
const val LAYOUTS_DEBUG: String = "layouts_debug"
const val CLOSED_CAPTIONS: String = "closed_captions"
const val PREMIER_SUBSCRIPTION: String = "premier_subscription"
const val AMC_UID: String = "AMC_PLUS_ADOBE_ID"
const val AMC_USER_EMAIL: String = "AMC_USER_EMAIL"
const val AMC_USER_ENTITLEMENTS: String = "AMC_USER_ENTITLEMENTS"
const val AMC_USER_ID: String = "AMAZON_USER_ID"
const val AMC_USER_SUBSCRIPTIONS: String = "AMC_USER_SUBSCRIPTIONS"
const val APP_KEY: String = "app_key"
const val WELCOME_ANIMATION: String = "WELCOME_ANIMATION"
const val FAILED_PURCHASE_PAYLOAD: String = "FAILED_PURCHASE_PAYLOAD"
const val IS_CCPA_CONSENT_GRANTED: String = "is_ccpa_consent_granted"
const val CONSENT_CCPA_US_PRIVACY: String = "consent_ccpa_us_privacy"
const val CONSENT_CCPA_RDP: String = "consent_ccpa_rdp"
const val LAST_AUTH_STATE: String = "auth_state"
const val LAST_MVPD: String = "mvpd_short_name"
const val KEY_BI_ID: String = "KEY_BI_ID"
const val KEY_LR_ID: String = "KEY_LR_ID"
const val KEY_IRS_REQUEST_ID: String = "key_irs_request_id"
