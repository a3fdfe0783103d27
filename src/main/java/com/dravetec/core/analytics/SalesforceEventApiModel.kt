/*
 * Retrofit description of a beacon request to BASE_URL that reports page views as query parameters
 * on a pixel.gif GET. sendPage carries the publisher, domain, site, page URL, user id, page and
 * user attribute maps, and device fields. It returns a Response with no body. sendPageEvent and
 * sendVideoEvent have no HTTP annotations and are left to implementations to build from a Post.
 */
package com.dravetec.core.analytics

import com.dravetec.core.model.amcn.feeds.schema.Post

import io.reactivex.Single
import retrofit2.Response

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface SalesforceEventApiModel {

    /**
     * Both QueryMap arguments are merged into the same query string, and _kuid is inserted without
     * percent-encoding.
     */
    @GET("pixel.gif")
    fun sendPage(
        @Query("_kpid") publisherId: String = PUBLISHER_ID,
        @Query("_kcp_d") domain: String,
        @Query("_kcp_s") site: String,
        @Query("_kcp_sc") pageUrl: String,
        @Query(value = "_kuid", encoded = true) kuid: String,
        @QueryMap pageAttrs: Map<String, String>,
        @QueryMap userAttrs: Map<String, String>,
        @Query("tech_manufacturer") deviceApp: String,
        @Query("tech_browser_language") language: String = LANGUAGE, // "en"
        @Query("tech_browser") browser: String,
        @Query("tech_os") os: String
    ): Single<Response<Void>>

    fun sendPageEvent(
        domain: String,
        site: String,
        deviceId: String,
        post: Post?,
        pageUrl: String
    ): Single<Response<Void>>

    fun sendVideoEvent(
        domain: String,
        site: String,
        deviceId: String,
        post: Post?,
        pageUrl: String
    ): Single<Response<Void>>

    companion object {
        const val BASE_URL = "https://beacon.krxd.net"
        const val PUBLISHER_ID = "YOUR_PUBLISHER_ID"
        const val LANGUAGE = "en"
        const val VIDEO_EVNET_TYPE = "video_start"
    }
}
