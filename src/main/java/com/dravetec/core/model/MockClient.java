/*
 * OkHttp interceptor that answers matching requests with canned JSON read from Android assets
 * instead of the network. Each registered MockAMCNResponse holds a path suffix, optional query
 * parameters and an asset file name. intercept tests the mocks in registration order, and the
 * first match has its asset read into a 200 JSON response. A request that matches no mock, or
 * whose asset can't be read, goes on down the chain unchanged.
 */
package com.dravetec.core.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MockClient implements Interceptor {

    /**
     * One mock rule: a request matches when its encoded path ends with mEndpoint and it carries
     * every listed query parameter.
     */
    public static class MockAMCNResponse {
        private Response.Builder mResponse;
        private String mEndpoint;
        private Map<String, String> mQueryParams;
        private String mResponseFileName;

        public MockAMCNResponse() {

        }

        MockAMCNResponse(String endpoint, Map<String, String> queryParams, String responseFile) {
            this.mEndpoint = endpoint;
            this.mQueryParams = queryParams;
            this.mResponseFileName = responseFile;
        }

        public MockAMCNResponse(String endpoint, String responseFile) {
            this(endpoint, null, responseFile);
        }

        public MockAMCNResponse(String endpoint, HashMap<String, String> queryParams, Response.Builder response) {
            this(endpoint, queryParams, "");
            mResponse = response;
        }

        /**
         * Example: endpoint "pages" with params {"page":"home"} matches
         * "/v2/public/feed/pages?page=HOME&device=android". The suffix matches and the value
         * compares equal ignoring case. Extra parameters in the request are ignored.
         */
        boolean canHandle(Request request) {
            HttpUrl url = request.url();


            // Make sure endpoint is also a match
            if (!url.encodedPath().endsWith(mEndpoint)) {
                return false;
            }

            // Make sure query parameters are also a match
            if (mQueryParams != null) {
                for (Map.Entry<String, String> entry : mQueryParams.entrySet()) {
                    // queryParameter returns the first value when a name repeats, and null when it
                    // is absent. Either a null or a different value fails the match.
                    String q = url.queryParameter(entry.getKey());
                    if (q == null || !q.equalsIgnoreCase(entry.getValue())) {
                        return false;
                    }
                }
            }

            return true;
        }

        String getFileName() {
            return mResponseFileName;
        }

        public Response.Builder getResponse() {
            return mResponse;
        }
    }

    /**
     * Scanned in insertion order, so when two rules overlap the one added first wins.
     */
    private ArrayList<MockAMCNResponse> mMockResponseList;

    private Context mContext;

    public MockClient(Context context) {
        mMockResponseList = new ArrayList<>();
        this.mContext = context;
    }

    public void addMockResponse(MockAMCNResponse response) {
        mMockResponseList.add(response);
    }

    /**
     * Replaces the list rather than clearing it, so a loop already iterating the old list is
     * unaffected.
     */
    public void clearAllMocks() {
        mMockResponseList = new ArrayList<>();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        for (MockAMCNResponse res : mMockResponseList) {
            if (res.canHandle(chain.request())) {
                return getResponseFromAsset(res, chain);
            }
        }

        // Without a matching mock, the real request is sent.
        return chain.proceed(chain.request());
    }

    private Response getResponseFromAsset(MockAMCNResponse mock, Chain chain) throws IOException {
        String fileName = mock.getFileName();

        AssetManager assetManager = mContext.getResources().getAssets();

        // Stays set if only closing the stream fails
        String responseString = null;
        // Sizes the buffer from available() and fills it with a single read, taking the whole
        // asset to be readable at once. The bytes are decoded with the platform default charset.
        try (InputStream s = assetManager.open(fileName, AssetManager.ACCESS_BUFFER)) {
            int size = s.available();
            byte[] buffer = new byte[size];
            s.read(buffer);
            responseString = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (responseString != null) {
            // The JSON text is also used as the HTTP status message.
            Response.Builder response = new Response.Builder()
                    .code(200)
                    .message(responseString)
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1);
            // The body is attached through New Relic's OkHttp3 instrumentation helper instead of
            // calling body() on the builder directly.
            response = OkHttp3Instrumentation.body(response, ResponseBody.create(MediaType.parse("application/json"), responseString.getBytes()));

            return response
                    .addHeader("content-type", "application/json")
                    .build();
        }

        // When the asset read fails, the request falls back to the network.
        return chain.proceed(chain.request());
    }
}
