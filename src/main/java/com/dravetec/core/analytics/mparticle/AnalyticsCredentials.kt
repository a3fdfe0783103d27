package com.dravetec.core.analytics.mparticle

/**
 * Analytics credentials that must be used to init mParticle SDK.
 *
 * @property key mParticle api key.
 * @property secret mParticle secret
 */
data class AnalyticsCredentials(
    val key: String,
    val secret: String
)
