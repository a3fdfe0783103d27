/*
 * Connects the IMA SDK's stream player interface to the app's playback controller. When the SDK
 * supplies a stream URL, the URL goes to the controller, and the listener gets the URL, the first
 * subtitle track and the stream manager's cue points. Progress and volume are read from the
 * controller's player each time they are asked for. Both the controller and the listener are held
 * weakly, so once either is collected the calls do nothing, report progress as not ready, or
 * return zero volume.
 */
package com.dravetec.core.ui.videoplayer

import com.dravetec.core.ui.PlaybackController
import com.dravetec.core.ui.videoplayer.callbacks.ImaUrlReadyListener
import com.dravetec.core.utils.Logger
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer
import java.lang.ref.WeakReference

class ImaStreamPlayer(controller: PlaybackController, listener: ImaUrlReadyListener) :
    VideoStreamPlayer {

    private val controllerRef = WeakReference(controller)
    private val listenerRef = WeakReference(listener)

    override fun loadUrl(
        url: String,
        subtitles: MutableList<HashMap<String, String>>
    ) {
        controllerRef.get()?.let {
            val cuePoints = it.streamManager?.cuePoints
            // Uses the "webvtt" entry of the first subtitle map, or an empty string when there is
            // no such map or entry.
            val subtitlesUrl = subtitles.getOrNull(0)?.get("webvtt") ?: ""
            Logger.d("IMA_SDK", "Video url loaded: $url")
            it.setVideoUrl(url)
            listenerRef.get()?.onUrlReady(url, subtitlesUrl, cuePoints)
        }
    }

    override fun addCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
    }

    override fun removeCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
    }

    /**
     * Reports not ready until the controller marks the duration as set and has a player; any
     * exception while reading position or duration also gives not ready.
     */
    override fun getContentProgress(): VideoProgressUpdate {
        controllerRef.get()?.let {
            try {
                return if (!it.isDurationSet) {
                    VideoProgressUpdate.VIDEO_TIME_NOT_READY
                } else if (it.mPlayer != null) {
                    VideoProgressUpdate(it.mPlayer.currentPosition, it.mPlayer.duration)
                } else {
                    VideoProgressUpdate.VIDEO_TIME_NOT_READY
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return VideoProgressUpdate.VIDEO_TIME_NOT_READY
    }

    override fun seek(v: Long) {
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun getVolume(): Int {
        return controllerRef.get()?.mPlayer?.volume?.toInt() ?: 0
    }

    override fun onAdBreakStarted() {
    }

    override fun onAdBreakEnded() {
    }

    override fun onAdPeriodStarted() {
    }

    override fun onAdPeriodEnded() {
    }
}
