/*
 * Maps end-card experiment variation identifiers to collection names through one lookup over its
 * own constants.
 */
package com.dravetec.core.model.optimizely.experiments

class EndCardExperiment {

    companion object {

        const val VARIATION_TRAILER: String = "variation_1"
        const val VARIATION_EPISODE: String = "variation_2"
        const val VARIATION_SHOW_PAGE: String = "variation_3"
        const val VARIATION_HOME_PAGE: String = "variation_4"
        const val VARIATION_CONTROL: String = "control"
        const val COLLECTION_TRAILER: String = "endcard_trailer"
        const val COLLECTION_EPISODE: String = "endcard_episode"
        const val COLLECTION_SHOW: String = "endcard_show"
        const val COLLECTION_HOME: String = ""

        /**
         * Unknown variations, VARIATION_CONTROL included, fall into the else branch and get the
         * same collection as VARIATION_HOME_PAGE, so a new variation needs its own branch to get a
         * distinct collection.
         */
        fun getCollectionName(variation: String) = when (variation) {
            VARIATION_TRAILER -> COLLECTION_TRAILER
            VARIATION_EPISODE -> COLLECTION_EPISODE
            VARIATION_SHOW_PAGE -> COLLECTION_SHOW
            VARIATION_HOME_PAGE -> COLLECTION_HOME
            else -> COLLECTION_HOME
        }

    }
}
