/*
 * Reports video playback to mParticle through a MediaSession that lives from startPlaybackSession
 * until onVideoEnd or onVideoExit clears it. onVideoStart supplies the duration and start
 * position, then logs the session start and first play. Progress observables keep videoPosition
 * and playbackDuration current and emit percentile, second or minute pings as mParticle events.
 * Every event carries the map from buildEventAttributes, which reads the shared post, position and
 * duration fields at the moment it is called. Once the session is null, callbacks only update
 * fields or log an error until a new session starts.
 */
package com.dravetec.core.analytics.impl

import android.util.Pair
import com.dravetec.core.analytics.StartVideoParams
import com.dravetec.core.analytics.VideoStartType
import com.dravetec.core.analytics.base.DefAttributesProvider
import com.dravetec.core.analytics.base.valueOrDefault
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics
import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener
import com.dravetec.core.extensions.stringOrNone
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse
import com.dravetec.core.utils.Logger
import com.dravetec.core.utils.millisToHMS
import com.dravetec.core.utils.millisToSeconds
import com.mparticle.MParticle
import com.mparticle.media.MediaEventListener
import com.mparticle.media.MediaSession
import com.mparticle.media.events.MediaEvent
import com.mparticle.media.events.Options
import io.reactivex.Observable
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.HashMap
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.MINUTES
import java.util.concurrent.TimeUnit.SECONDS

internal open class MParticleVideoAnalytics : BaseVideoAnalytics(), LiveStreamAnalyticsListener, KoinComponent {

    private var mediaSession: MediaSession? = null
    private var startPosition: Long = 0L
    private var videoPosition: Long = 0L

    /**
     * Stays -1 until the first onVideoStart and is never reset afterwards, so a session built
     * later briefly carries the previous video's duration. It is also the divisor for the
     * percentile calculation.
     */
    private var contentDuration: Long = -1
    private var fallbackAsset = false
    /**
     * Milliseconds of watched time, built up 1000 at a time per counted progress tick and reported
     * in whole seconds. For example, 90 ticks give 90000 ms and are reported as "90".
     */
    private var playbackDuration: Long = 0L
    private var post: Post? = null
    /**
     * Only exact integer percentages match, because the computed percent is truncated before the
     * contains check.
     */
    private val percentileMilestones = listOf(25, 50, 75, 95)
    private val progressPingIntervalMillis = 1000L
    private val secondPingInterval = 5

    private var videoStartType: VideoStartType? = null

    private var lastPercentile = 0

    override fun startPlaybackSession(
        post: Post?,
        thePlatformResponse: ThePlatformResponse?,
        playlistId: String?,
        videoListPosition: Int
    ) {
        // startPosition is not reset here because onVideoStart overwrites it before any position
        // is logged.
        playbackDuration = 0L
        videoPosition = 0L
        this.post = post

        mediaSession = MediaSession.builder {
            title = post?.title.valueOrDefault
            mediaContentId = post?.meta?.amcnFieldVideoId
            contentType = "Video"
            // onVideoStart runs after the session is built here and sets the video's own duration.
            duration = contentDuration
            streamType = "OnDemand"
        }.apply {
            setMediaEventListener(object : MediaEventListener {
                // Copies the event's custom attributes onto the mParticle event and tags them with
                // the session id. If the options or attributes are null, no attributes are sent
                // and the put is skipped.
                override fun onLogMediaEvent(event: MediaEvent) {
                    val mpEvent = event.toMPEvent()
                    val sessionId = event.sessionId
                    mpEvent.customAttributes = event.options?.customAttributes
                    mpEvent.customAttributes?.put("media_session_id", mediaSession?.sessionId.valueOrDefault)

                    MParticle.getInstance()?.logEvent(mpEvent)
                }
            })
        }
    }

    override fun onVideoStart(startVideoParams: StartVideoParams) {
        videoStartType = startVideoParams.videoStartType
        contentDuration = startVideoParams.contentDuration
        mediaSession?.duration = contentDuration
        startPosition = startVideoParams.startPosition
        videoPosition = startPosition
        videoStartType = startVideoParams.videoStartType
        fallbackAsset = startVideoParams.isFallbackAsset

        // State is still stored above, so later progress and end events use this video's duration
        // and position, but no start or play event is logged.
        if (videoStartType === VideoStartType.TEMP_PASS_RESUME) {
            // don't send events in certain cases
            return
        }

        val eventAttributes = buildEventAttributes()
        // The fallback is used when there is no start type or it has no name. For example, a
        // playback that was not restarted with startPosition 30000 gives "continue-watching".
        eventAttributes["video_start_type"] =
            videoStartType?.startTypeName ?: resolveStartTypeName(startVideoParams.isPlaybackRestarted)
        eventAttributes["video_play_on_auto_advance"] =
            startVideoParams.previousPostPermalink.stringOrNone

        // Session start must come before play, and the playhead update after both, so the session
        // is open when play and position are recorded.
        mediaSession?.logMediaSessionStart(Options(startPosition, eventAttributes))
        mediaSession?.logPlay(Options(startPosition, eventAttributes))
        logPlayheadPositionUpdate()
    }

    override fun onVideoEnd(newVideoPosition: Long) {
        videoPosition = newVideoPosition
        logPlayheadPositionUpdate()

        // The same map is reused, so content end goes out without video_end_type and only the
        // session end carries "video_end".
        val eventAttributes = buildEventAttributes()
        mediaSession?.logMediaContentEnd(Options(videoPosition, eventAttributes))
        eventAttributes["video_end_type"] = "video_end"
        mediaSession?.logMediaSessionEnd(Options(videoPosition, eventAttributes))
        // Dropping the session turns later pings and clicks into no-ops or error logs until
        // startPlaybackSession runs again.
        mediaSession = null
    }

    override fun onVideoExit(duration: Long, position: Long) {
        // videoPosition is not updated from position, so the playhead update and attributes use
        // the last tracked position while the session end uses the passed one.
        logPlayheadPositionUpdate()

        val eventAttributes = buildEventAttributes()
        eventAttributes["video_end_type"] = "video_exit"
        mediaSession?.logMediaSessionEnd(Options(position, eventAttributes))
        mediaSession = null
    }

    override fun onPauseButtonClicked(eventType: String?, position: Long) {
        logPlayheadPositionUpdate()
        mediaSession?.logPause(Options(position, buildEventAttributes()))
    }

    override fun onPlayButtonClicked(position: Long) {
        logPlayheadPositionUpdate()
        mediaSession?.logPlay(Options(position, buildEventAttributes()))
    }

    /**
     * Default attributes go in first, so post fields with the same key overwrite them. A new map
     * is returned on each call, so callers can add keys freely.
     */
    private fun buildEventAttributes(): HashMap<String, String> {
        val bundle: HashMap<String, String> = hashMapOf()
        bundle.putAll(defAttributesProvider.getDefAttributes())
        bundle["episode_number"] = post?.meta?.amcnFieldRelationEpisodeNumber.valueOrDefault
        bundle["season_number"] = post?.meta?.amcnFieldRelationSeasonNumber.valueOrDefault
        bundle["show"] = post?.meta?.amcnFieldRelationShowName.valueOrDefault
        bundle["content_season"] = post?.meta?.amcnFieldRelationSeasonName.valueOrDefault
        bundle["episode_name"] = post?.meta?.amcnFieldRelationEpisodeName.valueOrDefault
        bundle["video_title"] = post?.meta?.amcnFieldPostTitle.valueOrDefault
        bundle["video_category"] = post?.meta?.amcnFieldVideoCategory.valueOrDefault
        bundle["video_position"] = videoPosition.millisToHMS()
        bundle["playhead_position"] = videoPosition.millisToSeconds()
        bundle["playback_duration"] = MILLISECONDS.toSeconds(playbackDuration).toString()
        bundle["content_asset_id"] = post?.meta?.amcnFieldVideoPid.valueOrDefault
        return bundle
    }

    /**
     * A restart takes priority over a positive start position. Otherwise a zero start gives
     * "none".
     */
    private fun resolveStartTypeName(isPlaybackRestarted: Boolean): String {
        return when {
            isPlaybackRestarted -> "restart"
            startPosition > 0L -> "continue-watching"
            else -> "none"
        }
    }

    // liveStream observers
    override fun setLiveStreamProgressObservable(progressObservable: Observable<Pair<Long, Long>>) {
        Logger.d(MParticleVideoAnalytics::class.java.simpleName, "::setLiveStreamProgressObservable::progressObservable=$progressObservable")
        // doOnNext runs for every emission before filtering, so each live tick adds 1000 ms. Only
        // the first sample of each minute passes, and only if it falls on a whole minute: 60200 ms
        // gives 60 s and fires, but if a minute's first sample is 61000 ms, that minute is
        // skipped.
        progressObservable
            .doOnNext {
                playbackDuration += progressPingIntervalMillis
                videoPosition = it.first
            }
            .distinctUntilChanged { pair -> MILLISECONDS.toMinutes(pair.first) }
            .filter { pair -> MILLISECONDS.toSeconds(pair.first) % MINUTES.toSeconds(1) == 0L }
            .subscribe {
                // The handler replaces the tick-based playbackDuration with the stream's own watch
                // duration.
                onLiveStreamMinuteProgress(it.first, it.second)
            }
    }

    // video observers
    override fun setProgressObservable(progressObservable: Observable<Long>?) {
        Logger.d(MParticleVideoAnalytics::class.java.simpleName, "::setProgressObservable::progressObservable=$progressObservable")
        // Each subscribe starts its own subscription to the same observable. Position tracking and
        // percentile pings always run, and the interval ping depends on the post type.
        progressObservable?.apply {
            // update video position
            subscribe {
                videoPosition = it
            }.apply {
                createPercentileProgressObserver(progressObservable)

                if (post?.postType == "video_extra") {
                    createMediaSecondProgressObserver(progressObservable)
                } else {
                    createMediaMinuteProgressObserver(progressObservable)
                }
            }
        }
    }

    private fun createPercentileProgressObserver(progressObservable: Observable<Long>) {
        Logger.d(MParticleVideoAnalytics::class.java.simpleName, "::createPercentileProgressObserver::progressObservable=$progressObservable")
        // Deduplicating by second makes playbackDuration grow by 1000 once per new second, not
        // once per sample. For example, with a 200000 ms duration, a position of 50000 maps to 25
        // and fires. A later 50400 also maps to 25 but is suppressed, although seeking back after
        // 50 fires lets 25 fire again.
        progressObservable
            .distinctUntilChanged { MILLISECONDS.toSeconds(it) }
            .doOnNext {
                playbackDuration += progressPingIntervalMillis
            }
            .map { (it.toDouble() / contentDuration * 100).toInt() }
            .filter { percentileMilestones.contains(it) }
            .distinctUntilChanged()
            .subscribe {
                onMediaPercentileProgress(it)
            }
    }

    private fun createMediaSecondProgressObserver(progressObservable: Observable<Long>) {
        Logger.d(MParticleVideoAnalytics::class.java.simpleName, "::createMediaSecondProgressObserver::progressObservable=$progressObservable")
        // Fires on each fifth second once. For example, samples at 10000 and 10700 ms both map to
        // second 10 and give a single ping.
        progressObservable
            .map { MILLISECONDS.toSeconds(it) }
            .filter { it % secondPingInterval == 0L }
            .distinctUntilChanged()
            .subscribe { onMediaSecondProgress() }
    }

    private fun createMediaMinuteProgressObserver(progressObservable: Observable<Long>) {
        Logger.d(MParticleVideoAnalytics::class.java.simpleName, "::createMediaMinuteProgressObserver::progressObservable=$progressObservable")
        // A sample at 120000 ms maps to 120 s, passes the filter and becomes minute 2. Further
        // samples in that same second are dropped by distinctUntilChanged.
        progressObservable
            .map { MILLISECONDS.toSeconds(it) }
            .filter { it % MINUTES.toSeconds(1) == 0L }
            .map { SECONDS.toMinutes(it) }
            .distinctUntilChanged()
            .subscribe { onMediaMinuteProgress() }
    }

    private fun onMediaSecondProgress() {
        Logger.d(MParticleVideoAnalytics::class.java.simpleName, "::onMediaSecondProgress::newVideoPosition=${videoPosition.millisToHMS()}")
        logPlayheadPositionUpdate()
        // When the session is null or builds no event, an error is logged instead of an event.
        mediaSession?.buildMPEvent("Second Ping", buildEventAttributes())?.let {
            MParticle.getInstance()?.logEvent(it)
        } ?: run {
            Logger.e(MParticleVideoAnalytics::class.java.simpleName, "::onMediaMinuteProgress::triggered on session=$mediaSession")
        }
    }

    private fun onMediaMinuteProgress() {
        Logger.d(MParticleVideoAnalytics::class.java.simpleName, "::onMediaMinuteProgress::videoPosition=${videoPosition.millisToHMS()}")
        logPlayheadPositionUpdate()
        mediaSession?.buildMPEvent("Minute Ping", buildEventAttributes())?.let {
            MParticle.getInstance()?.logEvent(it)
        } ?: run {
            Logger.e(MParticleVideoAnalytics::class.java.simpleName, "::onMediaMinuteProgress::triggered on session=$mediaSession")
        }
    }

    private fun onMediaPercentileProgress(percentileProgress: Int) {
        Logger.d(MParticleVideoAnalytics::class.java.simpleName, "::onMediaPercentileProgress::percentileProgress=$percentileProgress")
        logPlayheadPositionUpdate()
        // lastPercentile is only written and read here, just before it is added as the milestone
        // attribute.
        lastPercentile = percentileProgress

        val eventData = buildEventAttributes().apply {
            put("milestone", lastPercentile.toString())
        }
        mediaSession?.buildMPEvent("Video Percentile", eventData)?.let {
            MParticle.getInstance()?.logEvent(it)
        } ?: run {
            Logger.e(MParticleVideoAnalytics::class.java.simpleName, "::onMediaPercentileProgress::triggered on session=$mediaSession")
        }
    }

    private fun onLiveStreamMinuteProgress(newVideoPosition: Long, watchDuration: Long) {
        Logger.d(
            MParticleVideoAnalytics::class.java.simpleName,
            "::onLiveStreamMinuteProgress::newVideoPosition=${newVideoPosition.millisToHMS()}, watchDuration=${watchDuration.millisToSeconds()}"
        )
        // Position is updated before the playhead log so both the logged position and the
        // attributes reflect this tick.
        videoPosition = newVideoPosition
        logPlayheadPositionUpdate()
        playbackDuration = watchDuration
        Logger.d(MParticleVideoAnalytics::class.java.simpleName, "::totalPlaybackDuration=$playbackDuration")
        mediaSession?.buildMPEvent("Minute Ping", buildEventAttributes())?.let {
            MParticle.getInstance()?.logEvent(it)
        } ?: run {
            Logger.e(MParticleVideoAnalytics::class.java.simpleName, "::onMediaMinuteProgress::triggered on session=$mediaSession")
        }
    }

    private fun logPlayheadPositionUpdate() {
        Logger.d(MParticleVideoAnalytics::class.java.simpleName, "::logPlayheadPositionUpdate::newPosition=$videoPosition")
        // Does nothing when no session is active.
        mediaSession?.logPlayheadPosition(videoPosition)
    }

    /**
     * Resolved lazily through Koin the first time buildEventAttributes reads it.
     */
    private val defAttributesProvider: DefAttributesProvider by inject()
}
