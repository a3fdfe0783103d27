// Stand-in for the mParticle media SDK (android-media, not served): one logged media event.
package com.mparticle.media.events

import com.mparticle.MPEvent
import com.mparticle.media.MediaSession

class MediaEvent(private val session: MediaSession, private val eventName: String, val options: Options?) {
    val sessionId: String?
        get() = session.sessionId

    fun toMPEvent(): MPEvent = session.buildMPEvent(eventName, options?.customAttributes ?: emptyMap())
}
