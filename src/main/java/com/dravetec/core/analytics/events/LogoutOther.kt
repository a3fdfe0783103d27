/*
 * Logout for other causes, labelled OTHER and built with no selected post.
 */
package com.dravetec.core.analytics.events

class LogoutOther : BaseAnalyticsEvent(Category.adobepass, Action.logout, Label.OTHER, null)
