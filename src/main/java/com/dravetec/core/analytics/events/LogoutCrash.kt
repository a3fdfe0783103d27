/*
 * Crash-triggered logout under adobepass, built with no selected post.
 */
package com.dravetec.core.analytics.events

class LogoutCrash : BaseAnalyticsEvent(Category.adobepass, Action.logout, Label.CRASH, null)
