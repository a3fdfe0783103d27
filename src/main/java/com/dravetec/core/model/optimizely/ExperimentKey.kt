/*
 * Collects experiment key strings, and lint limits any String annotated with ExperimentKey to
 * exactly these values.
 */
package com.dravetec.core.model.optimizely

import androidx.annotation.StringDef

/**
 * Source retention means the check runs only in lint and nothing of it is kept at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(
    ExperimentKey.EXPERIMENT_FIRETV_AMC_CTA_AMCNAE_9565,
    ExperimentKey.EXPERIMENT_FIRETV_AMC_SSO_AMCNAE_9565,
    ExperimentKey.EXPERIMENT_AMCNAE_7444_FIRETV,
    ExperimentKey.EXPERIMENT_AMCNAE_7939_FIRETV,
    ExperimentKey.EXPERIMENT_AMCNAE_8320_FIRETV,
    ExperimentKey.EXPERIMENT_AMCNAE_9384_ANDROID,
    ExperimentKey.FEATURE_FIRETV_DE_557,
    ExperimentKey.FEATURE_VOYAGER_USER,
    ExperimentKey.EXPERIMENT_BUFFERING_STRATEGY,
)
annotation class ExperimentKey {
    companion object {
        /**
         * Constant names and their string values follow different patterns, so code should pass
         * the constant itself rather than rebuild the text from its name.
         */
        const val EXPERIMENT_FIRETV_AMC_CTA_AMCNAE_9565 = "Experiment-AMCNAE-9565-Firetv"
        const val EXPERIMENT_FIRETV_AMC_SSO_AMCNAE_9565 = "amc_firetv_amcnae10386"
        const val EXPERIMENT_AMCNAE_7444_FIRETV = "Experiment-AMCNAE-7444-Firetv"
        const val EXPERIMENT_AMCNAE_7939_FIRETV = "amc_firetv_amcnae7939"
        const val EXPERIMENT_AMCNAE_8320_FIRETV = "amc_firetv_amcnae8320"
        const val EXPERIMENT_AMCNAE_9384_ANDROID = "amc_android_amcnae-9384"
        const val FEATURE_FIRETV_DE_557 = "FEATURE_FIRETV_DE_557"
        const val FEATURE_VOYAGER_USER = "amc_firetv_devp5437_firetv_test"
        const val EXPERIMENT_BUFFERING_STRATEGY = "AMCNAE-11397_test"
    }
}
