/*
 * Base fragment that gets its analytics controller from the global Koin context and holds the New
 * Relic trace the agent assigns. Subclasses implement updateScreen and may override the screen
 * name and back handling.
 */
package com.dravetec.core.ui.base

import androidx.fragment.app.Fragment
import com.dravetec.core.analytics.base.BaseAnalyticsController
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.tracing.Trace
import org.koin.core.Koin
import org.koin.core.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.inject

abstract class CoreBaseFragment : Fragment(), TraceFieldInterface, KoinComponent {
    protected open fun getScreenName(): String {
        return "none"
    }

    /**
     * Resolved lazily through getKoin, so Koin must be started before the first access.
     */
    val analyticsController by inject<BaseAnalyticsController>()

    fun getAnalyticsController2() = analyticsController

    open fun onBackPressed(): Boolean = false

    abstract fun updateScreen()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun _nr_setTrace(trace: Trace?) {
        try {
            _nr_trace = trace
        } catch (ex: Exception) {

        }
    }

    override fun getKoin(): Koin {
        return GlobalContext.get().koin
    }

    /**
     * JvmField exposes this to Java callers as a plain public field.
     */
    @JvmField
    var _nr_trace: Trace? = null
}
