// Stand-in for the mParticle media SDK (android-media, not served): the playhead position and
// attributes given with a media event.
package com.mparticle.media.events

class Options(
    val currentPlayheadPosition: Long? = null,
    val customAttributes: MutableMap<String, String> = mutableMapOf()
)
