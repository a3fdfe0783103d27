/*
 * Turns an image type from 1 to 5 and a source URL into a resized-image URL that always asks for
 * high quality. imageUrl passes straight to buildUrl, which feeds the size, the filter string and
 * the source into DImage.Builder.
 */
package com.dravetec.core.utils.dimages

import androidx.annotation.IntRange
import com.dravetec.core.utils.dimages.filters.DFilter
import com.dravetec.core.utils.dimages.filters.QualityFilter

object DImageManager {

    /**
     * Puts the filter key first and joins each filter's text with colons, so a single high-quality
     * filter yields "filters:quality(90)".
     */
    private var filtersFormatter: (List<DFilter>) -> String = { filters : List<DFilter> -> DFilter.filtersKey + filters.joinToString(":"){it.filter} }

    fun imageUrl(@IntRange(from = 1, to = 5) imageType: Int, sourceImageUrl: String) : String {
        return buildUrl(imageType, sourceImageUrl)
    }

    private fun buildUrl(@IntRange(from = 1, to = 5) imageType: Int, sourceImageUrl: String) : String {
        return DImage.Builder()
                              .size(DImageSize(imageType))
                              .filters(defaultFilterString())
                              .source(sourceImageUrl)
                              .build().url()
    }


    private fun defaultFilterString() : String {
        return filtersFormatter(listOf(QualityFilter(QualityFilter.Quality.HIGH)).toMutableList())
    }

}
