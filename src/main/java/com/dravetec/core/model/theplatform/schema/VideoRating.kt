/*
 * A nullable scheme and rating string pair, serializable like its siblings.
 */
package com.dravetec.core.model.theplatform.schema

import java.io.Serializable

data class VideoRating(
    val scheme: String?,
    val rating: String?
) : Serializable
