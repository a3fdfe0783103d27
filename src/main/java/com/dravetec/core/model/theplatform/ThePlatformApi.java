/*
 * Retrofit interface whose three calls all request the base URL itself. They differ only in query
 * parameters: an id, an id with a params string, or a search query.
 */
package com.dravetec.core.model.theplatform;

import com.dravetec.core.model.theplatform.schema.ThePlatformResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ThePlatformApi {

    @GET(".")
    Single<ThePlatformResponse> getThePlatformParams(@Query("bypid") String id, @Query("params") String paramsJson);

    @GET(".")
    Single<ThePlatformResponse> getThePlatform(@Query("bypid") String id);

    /**
     * encoded = true sends the query text as given, so callers must percent-encode it themselves.
     */
    @GET(".")
    Single<ThePlatformResponse> search(@Query(value = "q", encoded = true) String query);
}
