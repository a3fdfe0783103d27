/*
 * Base type for filters; each subclass supplies its URL text through filter.
 */
package com.dravetec.core.utils.dimages.filters

abstract class DFilter{
    abstract val filter: String

    companion object {
        const val filtersKey = "filters:"
    }
}
