/*
 * Carries one scheduled airing decoded by Gson: raw date and time strings, plus the nested video
 * that airs in that slot.
 */
package com.dravetec.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field defaults to null, so a key missing from the JSON leaves that field null.
 */
data class TribuneScheduleItem(
    @SerializedName("EndDate") val endDate: String? = null,
    @SerializedName("StartDate") val startDate: String? = null,
    @SerializedName("EndTime") val endTime: String? = null,
    @SerializedName("StartTime") val startTime: String? = null,
    @SerializedName("Video") val video: TribuneVideo? = null
) : Serializable
