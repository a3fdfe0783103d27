/*
 * Sealed screen-event base holding a screen name and optional manifest type; subclasses supply the
 * permalink and show attributes.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.BaseEventParams

sealed class BaseScreenEvent(val screenName: String, val manifestType: String?): BaseEventParams {
    abstract fun getPermalinkRelative(): String
    abstract fun getShowEventAttributes(): Map<String, String>
}
