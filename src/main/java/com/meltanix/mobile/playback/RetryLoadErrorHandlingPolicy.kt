/*
 * Makes ExoPlayer retry any load that failed with an HttpDataSourceException after a fixed
 * five-second delay, however many errors there have been. Any other IOException returns
 * C.TIME_UNSET, which makes ExoPlayer treat the error as fatal instead of retrying.
 */
package com.meltanix.mobile.playback

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource

import java.io.IOException
import java.util.concurrent.TimeUnit

class RetryLoadErrorHandlingPolicy: DefaultLoadErrorHandlingPolicy() {

    private val retryDelayMillis = TimeUnit.SECONDS.toMillis(5)

    override fun getRetryDelayMsFor(dataType: Int, loadDurationMs: Long, exception: IOException, errorCount: Int): Long {
        if (exception is HttpDataSource.HttpDataSourceException) {
            return retryDelayMillis
        }
        return C.TIME_UNSET
    }

}
