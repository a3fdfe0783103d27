/*
 * Models each analytics event the app sends through mParticle as a subclass in a sealed hierarchy.
 * The chosen subclass fixes the event name, label and event type, and callers supply only the
 * attribute map. Every constructor feeds the base class, which builds an MPEvent from the name and
 * type. Its init block then writes the caller's attributes, plus the optional label, into
 * customAttributes. AmcpUpsellClick adds the swimlane row and column after that base step, so its
 * values land in the same map.
 */
package com.dravetec.core.analytics.mparticle

import com.mparticle.MPEvent
import com.mparticle.MParticle

/**
 * Passes a freshly built MPEvent to the MPEvent constructor, so the name and type are set before
 * init runs; custom attributes are not part of that builder and are assigned afterward.
 */
sealed class AmcnBaseEvent(
    eventName: String,
    eventLabel: String?,
    attrs: Map<String, String>,
    type: MParticle.EventType,
    ) : MPEvent(
    MPEvent.Builder(eventName, type).build()
) {
    init {
        // The label is put after the caller's map, so a label argument replaces any event_label
        // entry already in attrs; with a null label such an entry is kept as given.
        val finalAttrs = hashMapOf<String, String>().apply {
            putAll(attrs)
            eventLabel?.let {
                put(Attribute.EVENT_LABEL, it)
            }
        }
        customAttributes = finalAttrs
    }

    // Base popup events.
    sealed class PopupEvent(
        eventName: String,
        eventLabel: String?,
        attrs: Map<String, String>
    ) : AmcnBaseEvent(eventName, eventLabel, attrs, MParticle.EventType.Other) {
        class AmcPlusMessageDisplay(attrs: Map<String, String>) : PopupEvent(
            eventName = EventName.POP_UP_DISPLAY,
            eventLabel = EventLabel.AMC_PLUS,
            attrs = attrs
        )

        class AmcPlusMessageClick(attrs: Map<String, String>) : PopupEvent(
            eventName = EventName.POP_UP_CLICK,
            eventLabel = EventLabel.AMC_PLUS,
            attrs = attrs
        )
    }

    // Show lane event.
    class ShowLaneEvent(
        eventName: String,
        attrs: Map<String, String>
    ) : AmcnBaseEvent(eventName, null, attrs, MParticle.EventType.Other)

    // Swimlane events.
    sealed class SwimLaneEvent(
        eventName: String,
        label: String?,
        attrs: Map<String, String>
    ) : AmcnBaseEvent(eventName, label, attrs, MParticle.EventType.Other) {
        /**
         * Swimlane subclasses require a non-null label, although the parent accepts null.
         */
        class Focus(label: String, attrs: Map<String, String>) :
            SwimLaneEvent(
                eventName = EventName.SWIMLANE_FOCUS,
                label = label,
                attrs = attrs
            )

        class Click(label: String, attrs: Map<String, String>) :
            SwimLaneEvent(eventName = EventName.SWIMLANE_CLICK, label = label, attrs = attrs)
    }

    // Base Funnel events.
    sealed class Funnel(
        eventName: String,
        eventLabel: String?,
        attrs: Map<String, String>
    ) : AmcnBaseEvent(eventName, eventLabel, attrs, MParticle.EventType.Other) {
        class AccountSignUp(attrs: Map<String, String>) : Funnel(
            eventName = EventName.ACCOUNT_SIGN_UP,
            eventLabel = null,
            attrs = attrs
        )

        class AmcpJoin(eventLabel: String, attrs: Map<String, String>) : Funnel(
            eventName = EventName.AMCP_JOIN_CLICK,
            eventLabel = eventLabel,
            attrs = attrs
        )
    }

    // Base media events.
    sealed class MPMediaEvent(eventName: String, attrs: Map<String, String>) :
        AmcnBaseEvent(eventName, null, attrs, MParticle.EventType.Other) {

        /**
         * Media events use EventType.Other (this mParticle core has no Media type) and never carry an event label.
         */
        class MinutePing(attrs: Map<String, String>) : MPMediaEvent(EventName.MEDIA_MINUTE_PING, attrs)

        class SecondPing(attrs: Map<String, String>) : MPMediaEvent(EventName.MEDIA_SECOND_PING, attrs)

        class VideoPercentile(attrs: Map<String, String>) : MPMediaEvent(EventName.MEDIA_VIDEO_PERCENTILE, attrs)
    }

    class LoginEvent(eventLabel: String, attrs: Map<String, String>) : AmcnBaseEvent(
        eventName = EventName.MVPD_LOGIN,
        eventLabel = eventLabel,
        attrs = attrs,
        type = MParticle.EventType.Other
    )

    /**
     * The label is fixed by each nested subclass, so Active, Passive and TempPass all send
     * mvpd_logout and differ only in the event_label value.
     */
    sealed class LogOutEvent(eventLabel: String, attrs: Map<String, String>) : AmcnBaseEvent(
        eventName = EventName.MVPD_LOGOUT,
        eventLabel = eventLabel,
        attrs = attrs,
        type = MParticle.EventType.Other
    ) {
        class Active(attrs: Map<String, String>) : LogOutEvent(EventLabel.AUTH_ACTIVE, attrs)
        class Passive(attrs: Map<String, String>) : LogOutEvent(EventLabel.AUTH_PASSIVE, attrs)
        class TempPass(attrs: Map<String, String>) : LogOutEvent(EventLabel.AUTH_TEMP_PASS, attrs)
    }

    class AmcpUpsellClick(
        eventLabel: String,
        attrs: Map<String, String>,
        swimlaneRow: Int?,
        swimlaneCol: Int?
    ) : AmcnBaseEvent(
        eventName = EventName.AMCP_UPSELL_CLICK,
        eventLabel = eventLabel,
        attrs = attrs,
        type = MParticle.EventType.Other
    ) {
        /**
         * Runs after the base init, so customAttributes already holds attrs and the label; if the
         * getter returned null, the apply block is skipped and null is assigned back.
         */
        init {
            customAttributes = customAttributes?.apply {
                // Row and column are stored as decimal text, so row 2 and column 0 become "2" and
                // "0"; a null index leaves that key as attrs had it.
                swimlaneRow?.let {
                    put(Attribute.SWIMLANE_ROW, it.toString())
                }
                swimlaneCol?.let {
                    put(Attribute.SWIMLANE_COL, it.toString())
                }
            }
        }
    }
}
