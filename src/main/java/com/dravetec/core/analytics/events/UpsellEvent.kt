/*
 * Sealed parameterised upsell events, each carrying UpsellEventParams; Click adds no behaviour of
 * its own.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseParameterisedEvent

sealed class UpsellEvent(input: UpsellEventParams) : BaseParameterisedEvent<UpsellEventParams>(input) {
    class Click(input: UpsellEventParams) : UpsellEvent(input)
}
