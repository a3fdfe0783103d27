/*
 * Base activity that subclasses complete with auth, loading and network-error UI. It reports start
 * and stop to the New Relic application state monitor and holds the trace the agent assigns.
 */
package com.dravetec.core.ui.base

import androidx.appcompat.app.AppCompatActivity
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.tracing.Trace
import io.reactivex.Completable

abstract class CoreBaseActivity : AppCompatActivity(), TraceFieldInterface {
    abstract fun startAuth(): Completable

    abstract fun showLoadingFragment(show: Boolean, isTransparent: Boolean)

    /**
     * Shorthand for a loading view that is not transparent.
     */
    fun showLoadingFragment(show: Boolean) {
        showLoadingFragment(show, false)
    }

    abstract fun showNetworkError(isFullScreen: Boolean, errorMessage: String?)

    /**
     * Shorthand for a network error that is not full screen.
     */
    fun showNetworkError(errorMessage: String?) {
        showNetworkError(false, errorMessage)
    }

    override fun onStart() {
        super.onStart()
        ApplicationStateMonitor.getInstance().activityStarted()
    }

    override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped()
    }

    override fun _nr_setTrace(trace: Trace?) {
        try {
            _nr_trace = trace
        } catch (ex: Exception) {

        }
    }

    @JvmField
    var _nr_trace: Trace? = null
}
