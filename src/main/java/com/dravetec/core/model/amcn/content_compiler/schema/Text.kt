/*
 * Groups an item's display text under fields that share their JSON key names. Every field is a
 * nullable String apart from runtime, a Long, so dates, ratings and flags such as noLoginRequired
 * stay as unparsed text.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set to false, no codegen adapter is produced for this class.
 */
@JsonClass(generateAdapter = false)
data class Text(
    @Json(name = "title")
    val title: String?,
    @Json(name = "showTitle")
    val showTitle: String?,
    @Json(name = "seasonEpisodeNumber")
    val seasonEpisodeNumber: String?,
    @Json(name = "description")
    val description: String?,
    @Json(name = "videoNickname")
    val videoNickname: String?,
    @Json(name = "originalAirDate")
    val originalAirDate: String?,
    @Json(name = "tvContentRating")
    val tvContentRating: String?,
    @Json(name = "rating")
    val rating: String?,
    @Json(name = "runtime")
    val runtime: Long?,
    @Json(name = "noLoginRequired")
    val noLoginRequired: String?,
    @Json(name = "notAvailable")
    val notAvailable: String?,
    @Json(name = "airingTime")
    val airingTime: String?,
)
