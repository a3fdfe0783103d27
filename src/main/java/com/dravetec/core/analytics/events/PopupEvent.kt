/*
 * These popup events implement BaseEvent directly rather than extending BaseAnalyticsEvent, and
 * each subclass only carries its typed input object.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseEvent

sealed class PopupEvent : BaseEvent {

    class AmcPlusClick(input: AmcPlusClickEventInput) : PopupEvent() {
        val input: AmcPlusClickEventInput = input
    }

    class AmcPlusDisplay(input: AmcPlusDisplayEventInput) : PopupEvent() {
        val input: AmcPlusDisplayEventInput = input
    }
}
