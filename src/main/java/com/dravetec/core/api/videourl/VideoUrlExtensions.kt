/*
 * Builds an ExoPlayer LoadControl whose buffer durations come from integer variables of the
 * PLAYBACK_BUFFERING_SETTINGS feature, with a fixed default for each variable that reads as null.
 * If reading the feature fails, the error is printed and the library's default LoadControl is used
 * instead, so subscribers never see that error.
 */
package com.dravetec.core.api.videourl

import com.dravetec.core.model.optimizely.Feature
import com.dravetec.core.model.optimizely.OptimizelyModelImpl
import com.dravetec.core.model.optimizely.FeatureVariableReader
import com.dravetec.core.utils.Logger
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.LoadControl
import io.reactivex.Observable

fun loadControls(): Observable<LoadControl> {
    return OptimizelyModelImpl.getFeatureVariableReader(Feature.PLAYBACK_BUFFERING_SETTINGS).map { reader ->
        val minBufferMs = reader.getInt("minBufferMs") ?: 15000
        val maxBufferMs = reader.getInt("maxBufferMs") ?: 50000
        val bufferForPlaybackMs = reader.getInt("bufferForPlaybackMs")
            ?: 2500
        Logger.d(
            FeatureVariableReader::class.java.simpleName,
            "Buffering values: minBufferMs = $minBufferMs, maxBufferMs = $maxBufferMs, bufferForPlaybackMs = $bufferForPlaybackMs"
        )
        // This value is not read from the feature, so playback after a rebuffer always waits for
        // 5000 ms of buffer.
        val bufferForPlaybackAfterRebufferMs = 5000

        DefaultLoadControl.Builder().setBufferDurationsMs(
            minBufferMs,
            maxBufferMs,
            bufferForPlaybackMs,
            bufferForPlaybackAfterRebufferMs
        )
            .createDefaultLoadControl() as LoadControl
    }.onErrorReturn {
        it.printStackTrace()
        DefaultLoadControl.Builder().createDefaultLoadControl()
    }.toObservable()
}
