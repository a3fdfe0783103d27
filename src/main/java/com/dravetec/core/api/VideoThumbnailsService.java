/*
 * Fetches thumbnail data from a full URL given on each call, emitting one VideoThumbnailsResponse
 * or an error.
 */
package com.dravetec.core.api;

import com.dravetec.core.api.response.VideoThumbnailsResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface VideoThumbnailsService {

    @GET
    Single<VideoThumbnailsResponse> getImages(@Url String url);

}
