/*
 * Converts between stream time, which includes inserted ad breaks, and content time, which leaves
 * them out. Cue points are turned once into millisecond AdPoint ranges, kept in cue point order.
 * The init block builds that list and the total ad length. The position methods then walk the
 * list, subtracting ad lengths to go from stream time to content time and adding the content gaps
 * back to go the other way. The played flag on each ad is shared mutable state: findAdInRange
 * skips played ads and resetAdPoints clears every flag.
 */
package com.dravetec.core.ui.videoplayer

import com.dravetec.core.configurations.CoreChannelConfiguration
import com.google.ads.interactivemedia.v3.api.CompanionAd
import com.google.ads.interactivemedia.v3.api.CuePoint
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class AdHelper(cuePoints: List<CuePoint>?) {

    companion object {
        private val creditsAdvanceMillis = TimeUnit.SECONDS.toMillis(3)
        const val INNOVID_FRAMEWORK = "innovid"
        const val AD_END_SHIFT_MILLIS = 500

        fun validCompanionAd(
            coreChannelConfiguration: CoreChannelConfiguration,
            companionAd: CompanionAd
        ): Boolean {
            // True only when the companion's API framework matches "innovid" ignoring case, the
            // channel has Innovid enabled, and the resource value contains one of the two path
            // patterns.
            return INNOVID_FRAMEWORK.equals(companionAd.apiFramework, ignoreCase = true) &&
                coreChannelConfiguration.isInnovidEnabled &&
                (
                    companionAd.resourceValue.contains(".html?") ||
                    companionAd.resourceValue.contains("tag/get.php?tag=")
                )
        }
    }

    private val adPoints = mutableListOf<AdPoint>()
    val totalAdsDuration: Long

    /*
     * Maps the credits start from content time to stream time and adds a fixed delay.
     */
    fun calcCreditsAutoAdvanceTimeMillis(creditStartTimeMillis: Long?): Long? {
        // Null and non-positive start times produce no auto-advance time.
        if (creditStartTimeMillis == null || creditStartTimeMillis <= 0L) return null

        return calculateStreamPosition(creditStartTimeMillis) + creditsAdvanceMillis
    }

    /**
     * Each cue point's seconds become milliseconds and its end is pushed 500 ms later. For
     * example, cue points 0–30 s and 100–130 s give ads 0–30500 and 100000–130500, each 30500
     * long, with content starts 0 and 69500 and a total of 61000.
     */
    init {
        var accumulatedDuration = 0L
        cuePoints?.forEach { cuePoint ->
            val startTime = TimeUnit.SECONDS.toMillis(cuePoint.startTime.toLong())
            val endTime =
                TimeUnit.SECONDS.toMillis(cuePoint.endTime.toLong()) + AD_END_SHIFT_MILLIS
            val duration = endTime - startTime
            adPoints.add(AdPoint(startTime, endTime, duration, startTime - accumulatedDuration))
            accumulatedDuration += duration
        }
        totalAdsDuration = accumulatedDuration
    }

    fun getCurrentAdd(position: Long): AdPoint? {
        return adPoints.find { position >= it.startTime && position <= it.endTime }
    }

    fun findAdInRange(startTime: Long, endTime: Long, reverse: Boolean): AdPoint? {
        return (if (reverse) adPoints.asReversed() else adPoints)
            .find {
                it.startTime >= startTime && it.endTime <= endTime + AD_END_SHIFT_MILLIS && !it.isAlreadyPlayed
            }
    }

    fun calculateContentPosition(position: Long): Long {
        return calculateContentPosition(position, false)
    }

    /**
     * Maps like the backwards content mapping, so a position inside an ad maps to the content time
     * where that ad starts.
     */
    fun calculateBookmarkPosition(position: Long): Long {
        var contentPosition = position
        adPoints.forEach {
            if (it.endTime < position) {
                contentPosition -= it.duration
            } else if (position in it.startTime..
                it.endTime) {
                contentPosition -= position - it.startTime
                return@forEach
            }
        }
        return contentPosition
    }

    fun getAdPointsList() = adPoints

    /**
     * Subtracts the length of every ad that ends before the position. Inside an ad, backwards mode
     * also subtracts the time already spent in that ad, while forward mode does not. With the ads
     * above, stream time 141000 gives 80000.
     */
    fun calculateContentPosition(position: Long, backwards: Boolean): Long {
        var contentPosition = position
        adPoints.forEach {
            if (it.endTime < position) {
                contentPosition -= it.duration
            } else if (position in it.startTime..it.endTime && backwards) {
                contentPosition -= position - it.startTime
                return@forEach
            }
        }
        return contentPosition
    }

    /**
     * Sums the content gaps between ads until the total passes the target, then offsets from the
     * previous ad's end; a target past the last ad is offset from that ad's end. With the ads
     * above, content 50000 gives 80500 and content 80000 gives 141000.
     */
    fun calculateStreamPosition(contentPosition: Long): Long {
        if (adPoints.getOrNull(0)?.startTime ?: 0L >= contentPosition) {
            return contentPosition
        }
        var streamPosition = 0L
        var lastAdEndTime = 0L
        adPoints.forEachIndexed { index, adPoint ->
            streamPosition += adPoint.startTime - lastAdEndTime
            // A target exactly at the end of a gap maps to the ad's start, before the ad plays.
            if (streamPosition == contentPosition) return adPoint.startTime
            if (streamPosition > contentPosition) {
                return lastAdEndTime + (contentPosition - (streamPosition - (adPoint.startTime - lastAdEndTime)))
            }
            if (index == adPoints.size - 1) {
                return adPoint.endTime + (contentPosition - streamPosition)
            }
            lastAdEndTime = adPoint.endTime
        }
        return contentPosition
    }

    fun resetAdPoints() {
        adPoints.forEach {
            it.isAlreadyPlayed = false
        }
    }

    fun hasPreroll(): Boolean {
        val adPoint = adPoints.getOrNull(0)
        return adPoint != null && adPoint.startTime == 0L
    }

    enum class AdType {
        preroll, midroll, postroll;
    }

    data class AdPoint(
        val startTime: Long,
        val endTime: Long,
        val duration: Long,
        val contentStartTime: Long
    ) {
        var isAlreadyPlayed: Boolean = false

        /**
         * Preroll is checked first; otherwise an ad that ends within 1500 ms of the total duration
         * counts as postroll.
         */
        fun getAdType(totalDuration: Long): AdType {
            return when {
                startTime == 0L -> AdType.preroll
                abs(
                    totalDuration - endTime
                ) < TimeUnit.SECONDS.toMillis(1) + 500
                -> AdType.postroll
                else -> AdType.midroll
            }
        }

        fun getAdAssetId(position: Int, type: AdType): String {
            return "${type.name}-$position"
        }
    }
}
