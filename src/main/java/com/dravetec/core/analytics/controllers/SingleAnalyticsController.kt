/*
 * Controller that receives its backends at construction, appending the vararg backends in order to
 * the inherited list during init.
 */
package com.dravetec.core.analytics.controllers

import com.dravetec.core.analytics.base.BaseAnalytics
import com.dravetec.core.analytics.base.BaseAnalyticsController

class SingleAnalyticsController(vararg analyticsImpl: BaseAnalytics) : BaseAnalyticsController() {
    init {
        this.getAnalytics().addAll(analyticsImpl)
    }
}
