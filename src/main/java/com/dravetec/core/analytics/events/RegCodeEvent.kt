/*
 * Carries only a registration code; category, action, label and post are all passed as null.
 */
package com.dravetec.core.analytics.events

class RegCodeEvent(
    override val regCode: String
) : BaseAnalyticsEvent(null, null, null, null), RegCode
