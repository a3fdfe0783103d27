/*
 * Exposes experiment and feature checks as RxJava Singles, and getFeatureVariableReader may emit a
 * null reader.
 */
package com.dravetec.core.model.optimizely

import io.reactivex.Single

interface OptimizelyModel {
    fun reinitClient()
    fun getVariationKey(experimentKey: String): Single<String?>
    fun activateExperiment(experimentKey: String): Single<String?>
    fun activateExperimentWithoutAttributes(experimentKey: String): Single<String?>
    fun trackEvent(eventName: String, eventTags: Map<String, String>)
    fun isFeatureEnabled(feature: Feature): Single<Boolean>
    /**
     * Returns the answer directly rather than through a Single.
     */
    fun isFeatureEnabledBlocking(feature: Feature): Boolean
    fun getEnabledFeatures(): Single<List<String>>
    fun getFeatureVariableReader(feature: Feature): Single<FeatureVariableReader?>
}
