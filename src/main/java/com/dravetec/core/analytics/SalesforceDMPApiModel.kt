/*
 * Retrofit description of a GET that fetches user segments for an advertising ID from BASE_URL.
 * The ID fills the aaid path segment. The companion also holds a key name and a period of 24 hours
 * for callers.
 */
package com.dravetec.core.analytics

import com.dravetec.core.model.salesforce.SegmentsResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Path

interface SalesforceDMPApiModel {

    @GET("userdata/v2/segments/YOUR_PUBLISHER_ID/user/{aaid}")
    fun getSegments(
        @Path("aaid") aaid: String
    ): Single<SegmentsResponse>

    companion object {
        const val BASE_URL = "https://api.krxd.net"
        const val SEGMENTS = "salesforce_dmp_segments"
        const val EXPIRATION_PERIOD_HOURS = 24
    }
}
