/*
 * Retrofit endpoint that fetches an ad tag as an Observable of AdTagResponse. The full URL is
 * given on each call through @Url, and the remaining arguments become query parameters. ksg is
 * declared with encoded = true, so Retrofit adds it without escaping and the caller must pass it
 * already encoded.
 */
package com.dravetec.core.api;

import com.dravetec.core.model.amcn.feeds.schema.AdTagResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AMCService {

    // AMC
    @GET
    Observable<AdTagResponse> getAdTag(
            @Url String url,
            @Query("id") String id,
            @Query("restricted") boolean isRestricted,
            @Query("mvpd") String mvpd,
            @Query("apptype") String apptype,
            @Query("ppid") String ppid,
            @Query("csid") String csid,
            @Query(value = "ksg", encoded = true) String ksg,
            @Query("kuid") String kuid,
            @Query("videoCategory") String videoCategory,
            @Query("show") String show,
            @Query("season") String season,
            @Query("episode") String episode,
            @Query("restrictedAds") boolean restrictedAds
    );
}
