/*
 * Gson envelope for a provider list; success, status and mvpdList may each be null, so callers
 * must check them.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MvpdListResponse(
    @SerializedName("success") val success:   Boolean?,
    @SerializedName("status") val status : Int?,
    @SerializedName("data") val mvpdList : List<Mvpd>?
): Serializable
