/*
 * Holds an ad-tag response together with the raw SMIL response body so the two results travel as
 * one value, with getters only. The body is an OkHttp ResponseBody stream, so whoever reads it
 * consumes it once and should close it.
 */
package com.dravetec.core.api.model;

import com.dravetec.core.model.amcn.feeds.schema.AdTagResponse;

import okhttp3.ResponseBody;

public class ThePlatformRequests {

    private AdTagResponse mAdTagResponse;
    private ResponseBody smilResponseBody;

    public ThePlatformRequests(AdTagResponse adTagResponse, ResponseBody smilResponseBody) {
        mAdTagResponse = adTagResponse;
        this.smilResponseBody = smilResponseBody;
    }

    public AdTagResponse getAdTagResponse() {
        return mAdTagResponse;
    }

    public ResponseBody getSmilResponseBody() {
        return smilResponseBody;
    }

}
