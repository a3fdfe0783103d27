/*
 * Holds the string found under the JSON key "16x9", or null.
 */
package com.dravetec.core.model.catalog.schema

import com.google.gson.annotations.SerializedName

data class ImageElement(
        @SerializedName("16x9")
        val image16x9: String?
)
