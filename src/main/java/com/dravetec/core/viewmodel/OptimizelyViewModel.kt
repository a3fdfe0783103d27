/*
 * Wraps feature-flag and experiment lookups from the shared OptimizelyModelImpl and logs each
 * successful result. Neither stream goes through trackSingle, so subscriptions are left to the
 * caller and are not cleared on ON_STOP.
 */
package com.dravetec.core.viewmodel

import androidx.lifecycle.Lifecycle
import com.dravetec.core.model.optimizely.Feature
import com.dravetec.core.model.optimizely.OptimizelyModel
import com.dravetec.core.model.optimizely.OptimizelyModelImpl
import com.dravetec.core.utils.Logger
import io.reactivex.Single

class OptimizelyViewModel(lifecycle: Lifecycle) : BaseViewModel(lifecycle) {

    private val model: OptimizelyModel = OptimizelyModelImpl

    fun isFeatureEnabled(feature: Feature): Single<Boolean> {
        return model.isFeatureEnabled(feature)
            .doOnSuccess {
                Logger.d(OptimizelyViewModel::class.java.simpleName, "isFeatureEnabled $feature - $it")
            }
    }

    fun activateExperiment(experimentKey: String): Single<String?> {
        return model.activateExperiment(experimentKey)
            .doOnSuccess { variation ->
                Logger.d(OptimizelyViewModel::class.java.simpleName, "experiment $experimentKey variation: $variation")
            }
    }
}
