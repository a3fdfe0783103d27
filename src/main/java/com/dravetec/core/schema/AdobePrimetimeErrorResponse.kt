/*
 * Gson model of an error body with advice and obligation lists, each null when its JSON key is
 * absent.
 */
package com.dravetec.core.schema

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AdobePrimetimeErrorResponse(
    @SerializedName("associatedAdvice")
    @Expose
    val associatedAdvice: List<AssociatedAdvice>?,
    @SerializedName("obligations")
    @Expose
    val obligations: List<Obligation>?
)
