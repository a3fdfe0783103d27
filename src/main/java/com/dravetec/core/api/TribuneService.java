/*
 * Fetches a schedule as one TribuneResponse. The feed name fills the path segment before /JSON, a
 * map supplies further query parameters such as the keys in TribuneConstants, and the primitive
 * related and verbose flags are sent on every request.
 */
package com.dravetec.core.api;

import com.dravetec.core.api.response.TribuneResponse;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface TribuneService {

    @GET("{feed}/JSON")
    Single<TribuneResponse> getSchedule(
            @Path("feed") String feed,
            @QueryMap Map<String, String> params,
            @Query("related") boolean related,
            @Query("verbose") boolean verbose);

}
