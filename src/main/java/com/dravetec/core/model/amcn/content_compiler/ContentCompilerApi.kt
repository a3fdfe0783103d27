/*
 * Retrofit service for content manifests, addressed by network and manifest type, with and without
 * a trailing id segment; query parameters are passed as a map.
 */
package com.dravetec.core.model.amcn.content_compiler

import com.dravetec.core.model.amcn.content_compiler.schema.ContentCompilerResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ContentCompilerApi {
    @GET("api/v2/content/amcn/{network}/{manifestType}/{id}")
    fun getManifest(
        @Path("network") network: String,
        @Path("manifestType") manifestType: String,
        @Path("id") id: String,
        @QueryMap params: Map<String, String>
    ): Single<ContentCompilerResponse>

    /**
     * Same endpoint without the id segment, for manifests that are fetched by type alone.
     */
    @GET("api/v2/content/amcn/{network}/{manifestType}")
    fun getManifest(
        @Path("network") network: String,
        @Path("manifestType") manifestType: String,
        @QueryMap params: Map<String, String>
    ): Single<ContentCompilerResponse>
}
