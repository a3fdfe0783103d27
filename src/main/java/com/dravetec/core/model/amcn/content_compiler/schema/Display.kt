/*
 * Carries page display metadata read from JSON, with each property bound by @Json to the key of
 * the same name, covering page, video, show, season and episode details.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable, so a JSON null is accepted for any key, while seasonNumber and
 * episodeNumber must hold integral numbers when present.
 */
@JsonClass(generateAdapter = false)
data class Display(
    @Json(name = "pageType") val pageType: String?,
    @Json(name = "schemaType") val schemaType: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "description") val description: String?,
    @Json(name = "pageTitle") val pageTitle: String?,
    @Json(name = "imageDesktop") val imageDesktop: String?,
    @Json(name = "videoPid") val videoPid: String?,
    @Json(name = "videoCategory") val videoCategory: String?,
    @Json(name = "showName") val showName: String?,
    @Json(name = "seasonNumber") val seasonNumber: Int?,
    @Json(name = "seasonName") val seasonName: String?,
    @Json(name = "episodeNumber") val episodeNumber: Int?,
    @Json(name = "episodeName") val episodeName: String?
)
