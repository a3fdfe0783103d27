/*
 * Sends each event to every registered backend in the order they were added, and logs each event
 * and registration. Subclasses reach the same mutable list through getAnalytics.
 */
package com.dravetec.core.analytics.base

import com.dravetec.core.utils.Logger

abstract class BaseAnalyticsController {
    private val analytics: ArrayList<BaseAnalytics> = arrayListOf()
    private val TAG = BaseAnalyticsController::class.java.simpleName

    init {
        Logger.d(TAG, "::init")
    }

    protected fun getAnalytics(): ArrayList<BaseAnalytics> = analytics

    fun onEvent(event: BaseEvent) {
        Logger.d(TAG, "::onEvent=$event")
        analytics.forEach {
            it.onEvent(event)
        }
    }

    fun addAnalytics(analyticImpl: BaseAnalytics) {
        Logger.d(TAG, "::addAnalytics=$analyticImpl")
        analytics.add(analyticImpl)
    }
}
