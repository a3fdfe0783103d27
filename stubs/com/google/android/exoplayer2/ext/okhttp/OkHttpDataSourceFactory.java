// Stand-in for the ExoPlayer OkHttp extension (extension-okhttp, not served): a DataSource.Factory
// whose sources fetch over HTTP through the given OkHttp Call.Factory (so its cookies and
// interceptors apply), honouring the DataSpec's method, body, headers and byte range.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final Call.Factory callFactory;
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new OkHttpDataSource();
    }

    private final class OkHttpDataSource extends BaseDataSource {
        private DataSpec dataSpec;
        private Response response;
        private InputStream stream;
        private long bytesToRead;
        private long bytesRead;

        OkHttpDataSource() {
            super(/* isNetwork= */ true);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            this.dataSpec = dataSpec;
            bytesRead = 0;
            transferInitializing(dataSpec);
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
            for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            // ExoPlayer's OkHttp source also sends "Accept-Encoding: identity" unless the DataSpec
            // sets FLAG_ALLOW_GZIP. This stub never does, so OkHttp may ask for gzip and then
            // report no content length.
            RequestBody body = dataSpec.httpBody != null ? RequestBody.create(null, dataSpec.httpBody)
                    : dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST ? RequestBody.create(null, new byte[0]) : null;
            request.method(dataSpec.getHttpMethodString(), body);
            try {
                response = callFactory.newCall(request.build()).execute();
            } catch (IOException e) {
                throw new HttpDataSource.HttpDataSourceException("Unable to connect", e, dataSpec,
                        HttpDataSource.HttpDataSourceException.TYPE_OPEN);
            }
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful()) {
                Map<String, List<String>> headers = response.headers().toMultimap();
                int code = response.code();
                String message = response.message();
                closeQuietly();
                throw new HttpDataSource.InvalidResponseCodeException(code, message, headers, dataSpec);
            }
            stream = responseBody.byteStream();
            // A 200 answer to a range request holds the whole resource: skip to the position.
            long skip = response.code() == 200 ? dataSpec.position : 0;
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesToRead = dataSpec.length;
            } else {
                long contentLength = responseBody.contentLength();
                bytesToRead = contentLength != -1 ? contentLength - skip : C.LENGTH_UNSET;
            }
            while (skip > 0) {
                long skipped = stream.skip(skip);
                if (skipped <= 0) {
                    closeQuietly();
                    throw new HttpDataSource.HttpDataSourceException("Position out of range", dataSpec,
                            HttpDataSource.HttpDataSourceException.TYPE_OPEN);
                }
                skip -= skipped;
            }
            transferStarted(dataSpec);
            return bytesToRead;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            if (bytesToRead != C.LENGTH_UNSET) {
                long remaining = bytesToRead - bytesRead;
                if (remaining == 0) {
                    return C.RESULT_END_OF_INPUT;
                }
                length = (int) Math.min(length, remaining);
            }
            int read;
            try {
                read = stream.read(buffer, offset, length);
            } catch (IOException e) {
                throw new HttpDataSource.HttpDataSourceException(e, dataSpec,
                        HttpDataSource.HttpDataSourceException.TYPE_READ);
            }
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesRead += read;
            bytesTransferred(read);
            return read;
        }

        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.emptyMap() : response.headers().toMultimap();
        }

        @Override
        public void close() {
            if (stream != null) {
                closeQuietly();
                transferEnded();
            }
        }

        private void closeQuietly() {
            if (response != null) {
                response.close();
            }
            response = null;
            stream = null;
        }
    }
}
