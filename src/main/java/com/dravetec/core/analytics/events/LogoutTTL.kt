/*
 * Logout labelled TTL under adobepass, carrying no selected post.
 */
package com.dravetec.core.analytics.events

class LogoutTTL : BaseAnalyticsEvent(Category.adobepass, Action.logout, Label.TTL, null)
