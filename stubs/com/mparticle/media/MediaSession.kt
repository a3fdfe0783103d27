// Stand-in for the mParticle media SDK (android-media, not served): a media session that records
// each media event it is given and hands it to its MediaEventListener; it sends nothing itself.
package com.mparticle.media

import com.mparticle.MPEvent
import com.mparticle.MParticle
import com.mparticle.media.events.MediaEvent
import com.mparticle.media.events.Options
import java.util.UUID

class MediaSession private constructor() {
    var title: String? = null
    var mediaContentId: String? = null
    var contentType: String? = null
    var duration: Long? = null
    var streamType: String? = null
    val sessionId: String = UUID.randomUUID().toString()

    private var listener: MediaEventListener? = null
    private var playheadPosition: Long? = null
    private val loggedEvents = mutableListOf<MediaEvent>()

    fun setMediaEventListener(listener: MediaEventListener) {
        this.listener = listener
    }

    fun logMediaSessionStart(options: Options) = log("Media Session Start", options)

    fun logPlay(options: Options) = log("Play", options)

    fun logPause(options: Options) = log("Pause", options)

    fun logMediaContentEnd(options: Options) = log("Media Content End", options)

    fun logMediaSessionEnd(options: Options) = log("Media Session End", options)

    fun logPlayheadPosition(position: Long) = log("Update Playhead Position", Options(position))

    /** An event carrying the session's own fields and the given attributes, for the caller to log. */
    fun buildMPEvent(eventName: String, customAttributes: Map<String, String>): MPEvent {
        val attributes = HashMap(customAttributes)
        attributes["media_session_id"] = sessionId
        title?.let { attributes["content_title"] = it }
        mediaContentId?.let { attributes["content_id"] = it }
        playheadPosition?.let { attributes["playhead_position"] = it.toString() }
        return MPEvent.Builder(eventName, MParticle.EventType.Other).customAttributes(attributes).build()
    }

    private fun log(name: String, options: Options) {
        options.currentPlayheadPosition?.let { playheadPosition = it }
        val event = MediaEvent(this, name, options)
        loggedEvents.add(event)
        listener?.onLogMediaEvent(event)
    }

    companion object {
        @JvmStatic
        fun builder(setup: MediaSession.() -> Unit): MediaSession = MediaSession().apply(setup)
    }
}
