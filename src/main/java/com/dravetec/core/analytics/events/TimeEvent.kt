/*
 * An analytics event with no category, action, label or post set.
 */
package com.dravetec.core.analytics.events

class TimeEvent : BaseAnalyticsEvent(null, null, null, null)
