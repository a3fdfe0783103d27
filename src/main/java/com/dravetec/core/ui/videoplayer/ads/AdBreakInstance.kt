package com.dravetec.core.ui.videoplayer.ads

/**
 * Positions and lengths are plain Ints; units are whatever the caller supplies, and every field
 * stays mutable so a break can be updated in place.
 */
data class AdBreakInstance(
    var startTime: Int, // Start time of the ad break
    var startTimeWithAds: Int, // Start time of the ad break including previous ad breaks
    var duration: Int, // Ad break duration
    var isUnwatched: Boolean,
    var adIndex: Int, // Used to keep track of the ad within an ad break
    var adPodIndex: Int // Used to keep track of the ad pod within an ad break
)
