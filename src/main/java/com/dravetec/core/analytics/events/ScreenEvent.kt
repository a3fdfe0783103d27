/*
 * Wraps a BaseScreenEvent as typed input; View is the only subclass declared in this sealed class.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseParameterisedEvent

sealed class ScreenEvent(input: BaseScreenEvent) : BaseParameterisedEvent<BaseScreenEvent>(input) {
    class View(input: BaseScreenEvent) : ScreenEvent(input)
}
