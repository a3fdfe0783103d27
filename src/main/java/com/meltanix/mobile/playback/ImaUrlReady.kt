/*
 * Callback that receives a resolved stream URL, a captions URL and the ad cue points.
 */
package com.meltanix.mobile.playback

import com.google.ads.interactivemedia.v3.api.CuePoint

interface ImaUrlReady {
    fun onUrlReady(streamUrl: String, captionsUrl: String, cuePoints: List<CuePoint>)
}
