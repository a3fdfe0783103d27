/*
 * Also passes null for every field, so only its type distinguishes it from TimeEvent.
 */
package com.dravetec.core.analytics.events

class TimerCancel : BaseAnalyticsEvent(null, null, null, null)
