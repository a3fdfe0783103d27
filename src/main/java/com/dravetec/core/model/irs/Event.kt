/*
 * Holds the IRS initialization analytics event: category irs_init, no action and an empty label.
 */
package com.dravetec.core.model.irs

import com.dravetec.core.analytics.events.BaseAnalyticsEvent

internal object Event {

  class InitIRS: BaseAnalyticsEvent(
    BaseAnalyticsEvent.Category.irs_init, BaseAnalyticsEvent.Action.none, BaseAnalyticsEvent.Label.EMPTY, null
  )

}
