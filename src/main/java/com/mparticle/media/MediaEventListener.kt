/*
 * Callback contract for receiving each logged media event.
 */
package com.mparticle.media

import com.mparticle.media.events.MediaEvent

public interface MediaEventListener {
    public fun onLogMediaEvent(mediaEvent: MediaEvent)
}
