/*
 * Supplies one drawable resource ID, checked by the DrawableRes annotation.
 */
package com.dravetec.core.configurations

import androidx.annotation.DrawableRes

interface DrawablesConfiguration {
    @get:DrawableRes
    val defaultImageResId: Int
}
