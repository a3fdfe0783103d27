/*
 * Names the control and test group identifiers of the SSO experiment.
 */
package com.dravetec.core.model.optimizely.experiments

object SsoExperiment {

    const val VARIATION_CONTROL: String = "control_group"
    const val VARIATION_TEST: String = "test_group"
}
