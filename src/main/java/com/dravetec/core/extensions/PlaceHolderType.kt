/*
 * Defines the int codes that choose a placeholder image and an image-service variant.
 */
package com.dravetec.core.extensions

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * With SOURCE retention, the IntDef exists only for lint checks, which flag other ints passed
 * where PlaceHolderType is annotated.
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(
        PlaceHolderType.NONE,
        PlaceHolderType.LOGO,
        PlaceHolderType.POSTER,
        PlaceHolderType.TV_CELL_ITEM,
        PlaceHolderType.TV_WIDE,
        PlaceHolderType.WIDE
)
annotation class PlaceHolderType {
    companion object {
        const val NONE: Int = 0
        const val LOGO: Int = 1
        const val POSTER: Int = 2
        const val TV_CELL_ITEM: Int = 3
        const val TV_WIDE: Int = 4
        const val WIDE: Int = 5
    }
}
