/*
 * Single observer base that also holds HTTP response headers; a subclass reading getHeaders sees
 * null until setHeaders has been called.
 */
package com.dravetec.core.api;

import io.reactivex.observers.DisposableSingleObserver;

import okhttp3.Headers;

public abstract class ApiObserver<T> extends DisposableSingleObserver<T> {

    private Headers mHeaders;

    public void setHeaders(Headers headers) {
        mHeaders = headers;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

}
