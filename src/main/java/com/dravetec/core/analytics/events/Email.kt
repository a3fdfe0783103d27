/*
 * Carries only an email string; category, action, label and post are all passed as null.
 */
package com.dravetec.core.analytics.events

class Email(val email: String) : BaseAnalyticsEvent(null, null, null, null)
