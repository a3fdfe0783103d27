/*
 * Retrofit interface that posts a string map as the request body to either of two endpoints, each
 * emitting one DataBufResponse.
 */
package com.dravetec.core.model.databuf;

import com.dravetec.core.model.databuf.schema.DataBufResponse;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DataBufApiModel {

    /**
     * Relative paths resolved against the Retrofit base URL, held as constants so the annotations
     * can use them.
     */
    String loc_pos_app = "loc_pos_app";
    String temp_email = "temp_email";

    @POST(loc_pos_app)
    Single<DataBufResponse> onLocPosApp(@Body Map<String, String> map);

    @POST(temp_email)
    Single<DataBufResponse> tempEmail(@Body Map<String, String> map);
}
