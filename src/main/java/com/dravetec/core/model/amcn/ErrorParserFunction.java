/*
 * RxJava recovery function that turns a Retrofit HttpException into a MetaResponse parsed from the
 * server's error body. Wired in through onErrorResumeNext, it lets callers read the error payload
 * as ordinary data. Any other throwable is passed on as an error.
 */
package com.dravetec.core.model.amcn;

import com.dravetec.core.model.amcn.feeds.schema.MetaResponse;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import retrofit2.HttpException;

public class ErrorParserFunction implements Function<Throwable, SingleSource<? extends MetaResponse>> {
    @Override
    public SingleSource<? extends MetaResponse> apply(Throwable e) throws Exception {
        if (e instanceof HttpException) {
            Gson g = new Gson();
            // string() consumes the error body, so it can be read only once.
            String errorBody = ((HttpException) e).response().errorBody().string();
            return Single.just(GsonInstrumentation.fromJson(g, errorBody, MetaResponse.class));
        }
        return Single.error(e);
    }
}
