/*
 * Retrofit endpoints for the IRS identifier API: the first submission posts without an id, and
 * later ones put the stored request id in the path. Both return one response body.
 */
package com.dravetec.core.model.irs

import com.dravetec.core.model.irs.schema.IRSRequestBody
import com.dravetec.core.model.irs.schema.IRSResponseBody

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface IRSApiModel {

    @POST("/irs/api/v1/identifiers")
    fun sendDataInitial(@Body body: IRSRequestBody): Single<IRSResponseBody>

    @POST("/irs/api/v1/identifiers/{requestId}")
    fun sendData(@Path("requestId") requestId: String, @Body body: IRSRequestBody): Single<IRSResponseBody>
}
