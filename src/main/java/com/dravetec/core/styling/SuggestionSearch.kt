/*
 * Suggestion-search style identifiers in a source-only annotation, mirroring Navigation.
 */
package com.dravetec.core.styling

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Class represents styling for Suggestions Search module
 */
@Deprecated("we don't know actual style of view")
@Retention(AnnotationRetention.SOURCE)
annotation class SuggestionSearch {
    companion object {
        /**
         * Same value as Navigation.SIGN_IN_ACTION, so both resolve to one style.
         */
        const val SUGGESTION_SHOWS_TITLE = "button-sm"
        const val SUGGESTION_SHOW_ITEM_TITLE = "display-primary-1"
    }
}
