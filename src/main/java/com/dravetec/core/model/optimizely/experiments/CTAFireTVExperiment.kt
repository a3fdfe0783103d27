/*
 * Holds string constants for the CTA experiment: four variation identifiers, a not-running marker
 * and a key string; the class has no behavior of its own.
 */
package com.dravetec.core.model.optimizely.experiments

class CTAFireTVExperiment {

    companion object {

        const val NOT_RUNNING: String = "not_running"
        const val VARIATION_EPISODE: String = "variation_1"
        const val VARIATION_SHOW_PAGE: String = "variation_2"
        const val VARIATION_TRAILER: String = "variation_3"
        const val VARIATION_CONTROL: String = "control"
        const val CTA_EXPERIMENT_VARIATION = "cta_experiment_variation"



    }
}
