/*
 * Forwards video playback milestones and selected app events to an Optimizely model as named
 * events, each carrying a map of custom dimensions. startPlaybackSession stores the post and
 * resets percentile tracking, onVideoStart records the duration and fires start events, and
 * progress ticks then report the 25 percent mark once. Login, swimlane-click and home-page events
 * are tracked only after doForVariation resolves a non-null variation for an experiment key.
 * Dimensions are rebuilt from the current post and auth state each time an event fires.
 */
package com.dravetec.core.analytics.impl

import android.content.SharedPreferences

import com.dravetec.core.analytics.CustomDimensions
import com.dravetec.core.analytics.StartVideoParams
import com.dravetec.core.analytics.events.BaseAnalyticsEvent
import com.dravetec.core.analytics.events.EnterHomePage
import com.dravetec.core.analytics.events.LoginPassive
import com.dravetec.core.analytics.events.RestLogin
import com.dravetec.core.analytics.events.SSOLogin
import com.dravetec.core.analytics.events.Upsell
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics
import com.dravetec.core.extensions.getGaUuid
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.model.optimizely.OptimizelyModel
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse
import com.dravetec.core.utils.Logger

import io.reactivex.Observable

import org.koin.core.KoinComponent
import org.koin.core.inject

class OptimizelyAnalytics : BaseVideoAnalytics(), AppAnalyticsEventListener, KoinComponent {

    @Retention(AnnotationRetention.SOURCE)
    annotation class EventType {
        companion object {
            const val VIDEO_START = "video_start"
            const val VIDEO_PERCENTAGE = "video_percentile_"
            const val ENTER_HOME_PAGE = "enter_home_page"
            const val MVPD_LOGIN = "mvpd_login"
            const val SWIMLANE_CLICK = "swimlane_click"
            const val MOVIE_START = "movies_start"
        }
    }

    companion object

    /**
     * These three dependencies are resolved through Koin the first time they are accessed, not
     * when the instance is constructed.
     */
    private val optimizelyModel: OptimizelyModel by inject()
    private val sharedAuthModel: SharedAuthModel by inject()
    private val sharedPreferences: SharedPreferences by inject()

    private var post: Post? = null
    /**
     * Set only by onVideoStart, and not cleared by startPlaybackSession, so a new session keeps
     * the previous duration until the next start event supplies one.
     */
    private var contentDuration: Long = 0L
    /**
     * This is reset when a playback session starts, so each video handled by the same instance can
     * report 25.
     */
    private var lastReportedPercentile = 0

    override fun startPlaybackSession(
        post: Post?,
        response: ThePlatformResponse?,
        playlistId: String?,
        position: Int
    ) {
        this.post = post
        lastReportedPercentile = 0
    }

    override fun onVideoStart(startVideoParams: StartVideoParams?) {
        // When the params are null, the previous contentDuration is kept, and the start event
        // still fires.
        startVideoParams?.let {
            contentDuration = startVideoParams.contentDuration
        }
        optimizelyModel.trackEvent(EventType.VIDEO_START, buildCustomDimensions())
        // A movie post produces two events: the generic video start above and this movie start.
        if (post?.postType == "video_movie") {
            optimizelyModel.trackEvent(EventType.MOVIE_START, buildCustomDimensions())
        }
    }

    override fun setProgressObservable(progressObservable: Observable<Long>?) {
        // Each tick is divided by the contentDuration held when that tick arrives, so onVideoStart
        // should run first. For example, 30000 over 120000 gives 25 and fires the event. A tick of
        // 29000 gives 24, which passes the filter but fires nothing. The subscription is not kept
        // by this class.
        progressObservable?.map { progress ->
            ((progress.toDouble() / contentDuration) * 100).toInt()
        }?.filter { perPos ->
            perPos > lastReportedPercentile
        }?.subscribe { perPos ->
            if (perPos == 25) {
                // Only the 25 percentile is reported. Raising lastReportedPercentile makes the
                // filter drop later ticks at or below 25, so repeated 25 values fire once per
                // playback session.
                lastReportedPercentile = perPos
                // With lastReportedPercentile at 25, this produces "video_percentile_25".
                val eventName = "${EventType.VIDEO_PERCENTAGE}$lastReportedPercentile"
                optimizelyModel.trackEvent(
                    eventName,
                    buildCustomDimensions()
                )
            }
        }
    }

    /**
     * Post fields that are missing fall back to "none". The Adobe ID and cable provider keys are
     * added only while the user is signed in, so their presence in the map varies with auth state.
     * A read-only copy is returned.
     */
    private fun buildCustomDimensions(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map[CustomDimensions.EPISODE_NUMERIC.name] = post?.meta?.amcnFieldRelationEpisodeNumber ?: "none"
        map[CustomDimensions.SHOW.name] = post?.meta?.amcnFieldRelationShowName ?: "none"
        map[CustomDimensions.SEASON.name] = post?.meta?.amcnFieldRelationSeasonName ?: "none"
        map[CustomDimensions.EPISODE_NAME.name] = post?.meta?.amcnFieldRelationEpisodeName ?: "none"
        map[CustomDimensions.AUTH_STATE.name] = sharedAuthModel.authState
        map[CustomDimensions.GA_UID.name] = sharedPreferences.getGaUuid()
        if (sharedAuthModel.isSignedIn) {
            map[CustomDimensions.ADOBE_ID.name] = sharedAuthModel.userId ?: "none"
            map[CustomDimensions.CABLE_PROVIDER.name] = sharedAuthModel.mvpdName ?: "none"
        }
        return map.toMap()
    }

    override fun onEvent(event: BaseAnalyticsEvent?) {
        when (event) {
            is LoginPassive,
            is RestLogin,
            is SSOLogin -> {
                // Login events and EnterHomePage share this experiment key and differ only in the
                // tag used for logging. The resolved variation is not passed to trackEvent.
                doForVariation("FEATURE_FIRETV_DE_557", "Login") {
                    optimizelyModel.trackEvent(EventType.MVPD_LOGIN, buildCustomDimensions())
                }
            }
            is Upsell.SwimLane.Click -> {
                doForVariation("Experiment-AMCNAE-7444-Firetv", "SwimLaneClick") {
                    optimizelyModel.trackEvent(EventType.SWIMLANE_CLICK, buildCustomDimensions())
                    Logger.d(OptimizelyAnalytics::class.java.simpleName, "event: ${EventType.SWIMLANE_CLICK}")
                }
            }
            is EnterHomePage -> {
                doForVariation("FEATURE_FIRETV_DE_557", "EnterHomePage") {
                    optimizelyModel.trackEvent(EventType.ENTER_HOME_PAGE, buildCustomDimensions())
                }
            }
        }
    }

    /**
     * func runs only when getVariationKey emits a non-null key. A null key or an error is logged
     * under eventTag and is not rethrown, so the event is silently skipped.
     */
    fun doForVariation(experimentKey: String, eventTag: String, func: ((variation: String) -> Unit)) {
        optimizelyModel.getVariationKey(experimentKey).subscribe({
            if (it != null) {
                func.invoke(it)
                Logger.d(String::class.java.simpleName, ":onEvent:$eventTag for variation $it")
            } else {
                Logger.d(
                    OptimizelyAnalytics::class.java.simpleName,
                    ":onEvent:$eventTag failed for null variation"
                )
            }
        }) {
            Logger.d(
                OptimizelyAnalytics::class.java.simpleName,
                ":onEvent:$eventTag failed for null variation: ${it.localizedMessage}"
            )
        }
    }
}
