/*
 * Holds nullable item metadata matched to JSON by the names in each @Json annotation. Any key that
 * is absent leaves its property null. Playback windows nest one level deeper, under a start and an
 * end entry.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class Meta(
    @Json(name = "nid") val nid: Int?,
    @Json(name = "alt") val alt: String?,
    @Json(name = "permalink") val permalink: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "videoCategory") val videoCategory: String?,
    @Json(name = "videoPid") val videoPid: String?,
    @Json(name = "releasePid") val releasePid: String?,
    @Json(name = "upsellFlag") val upsellFlag: String?,
    @Json(name = "restrictedPost") val restrictedPost: List<String>?,
    @Json(name = "playbackWindows") val playbackWindows: PlaybackWindows?,
    @Json(name = "tvContentRating") val tvContentRating: String?,
) {
    /**
     * Pairs an optional start Window with an optional end Window.
     */
    data class PlaybackWindows(
        @Json(name = "start") val start: Window?,
        @Json(name = "end") val end: Window?,
    ) {
        /**
         * Holds one nullable Long for each key. JSON keys must match the exact snake_case names in
         * the annotations.
         */
        data class Window(
            @Json(name = "amc_unauth") val amc_unauth: Long?,
            @Json(name = "amc_tve") val amc_tve: Long?,
            @Json(name = "amc_premiere_amcn") val amc_premiere_amcn: Long?,
            @Json(name = "amc_premiere_amcn_voyager") val amc_premiere_amcn_voyager: Long?,
            @Json(name = "amc_premiere_mvpd") val amc_premiere_mvpd: Long?,
        )
    }
}
