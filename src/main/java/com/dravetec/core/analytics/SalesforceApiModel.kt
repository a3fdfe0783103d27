/*
 * Retrofit description of the consent endpoint at BASE_URL. The annotated setConsent sends a uuid
 * path segment, an id value and six per-purpose booleans as query parameters. The three-argument
 * overload has no HTTP annotation and is left to implementations.
 */
package com.dravetec.core.analytics

import com.google.gson.JsonObject

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SalesforceApiModel {

    /**
     * Has no HTTP annotation. Implementations turn allowedAll into all six purpose flags.
     */
    fun setConsent(
        id: String,
        uuid: String,
        allowedAll: Boolean
    ): Single<JsonObject>

    @GET("consent/set/{uuid}")
    fun setConsent(
        @Path("uuid") uuid: String,
        @Query("idt") idType: String = ID_TYPE, //  optional
        @Query("dt") deviceType: String = DEVICE_TYPE, //  optional
        @Query(value = "idv", encoded = true) idValue: String, // required
        @Query("dc") dataCollectionAllowed: Boolean, // required
        @Query("al") analyticsAllowed: Boolean, // required
        @Query("tg") targetingAllowed: Boolean, // required
        @Query("cd") crossDeviceConnectionAllowed: Boolean, // required
        @Query("sh") sharingAllowed: Boolean, // required
        @Query("re") reIdentificationAllowed: Boolean // required
    ): Single<JsonObject>

    companion object {
        const val BASE_URL = "https://consumer.krxd.net"
        const val ID_TYPE = "device"
        const val DEVICE_TYPE = "aaid"
    }
}
