/*
 * Swimlane focus and click events built on a parameterised base. The private constructor means
 * only the nested Focus and Click classes can extend it, and each carries a label and its input.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseParameterisedEvent

abstract class SwimLaneEvent private constructor(val eventLabel: String, eventInput: SwimlaneEventInput) : BaseParameterisedEvent<SwimlaneEventInput>(eventInput) {
    class Focus(eventLabel: String, eventInput: SwimlaneEventInput) : SwimLaneEvent(eventLabel, eventInput)
    class Click(eventLabel: String, eventInput: SwimlaneEventInput) : SwimLaneEvent(eventLabel, eventInput)
}
