/*
 * Serializable wrapper around a list of CCAdBreak records, kept from shrinking.
 */
package com.dravetec.core.model.chromemodel

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CCAdBreakCollection(val adBreaks: List<CCAdBreak>) : Serializable
