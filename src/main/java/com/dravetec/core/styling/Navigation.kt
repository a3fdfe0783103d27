/*
 * Navigation style identifiers; source retention means marking code with this annotation leaves
 * nothing at runtime.
 */
package com.dravetec.core.styling

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Class represents styling for Navigation module
 */
@Deprecated("we don't know actual style of view")
@Retention(AnnotationRetention.SOURCE)
annotation class Navigation {
    companion object {
        const val PRIMARY_ITEM = "display-primary-4"
        /**
         * Shares its value with SIGN_IN_TITLE and UPSELL_ITEM, so all three look up one style.
         */
        const val SECONDARY_ITEM = "display-primary-1"
        const val SIGN_IN_ACTION = "button-sm"
        const val SIGN_IN_TITLE = "display-primary-1"
        const val UPSELL_ITEM = "display-primary-1"
    }
}
