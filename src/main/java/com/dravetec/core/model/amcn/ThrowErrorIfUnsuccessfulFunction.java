/*
 * RxJava step that lets a MetaResponse through only when it reports success and any status it
 * carries is in the 2xx range. Otherwise it turns the response into an error whose message is the
 * response's error text.
 */
package com.dravetec.core.model.amcn;

import com.dravetec.core.model.amcn.feeds.schema.MetaResponse;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

public class ThrowErrorIfUnsuccessfulFunction implements Function<MetaResponse, SingleSource<MetaResponse>> {
    @Override
    public SingleSource<MetaResponse> apply(MetaResponse response) throws Exception {
        // Statuses below 100, such as an unset 0, are not checked. Example: success true with
        // status 404 errors, while success true with status 0 or 200 passes.
        if (!response.isSuccess() || (response.getStatus() >= 100 && (response.getStatus() < 200 || response.getStatus() >= 300))) {
            return Single.error(new Exception(response.getError()));
        }
        return Single.just(response);
    }
}
