/*
 * Serializable ad break record; start time and duration default to -1.
 */
package com.dravetec.core.model.chromemodel

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CCAdBreak(
    var startTime: Int = -1, var duration: Int = -1, var position: String = ""
) : Serializable
