/*
 * Reports video playback to a Youbora Plugin attached to an ExoPlayer. The init block builds one
 * Options object with account, CDN, network and, on TV, device and version fields, and creates the
 * plugin from it. startPlaybackSession then writes per-content fields from the Post and the
 * optional ThePlatform response. onPlayerInitialized attaches the CustomPlugin adapter, and
 * onPlayableStreamRequested fires init. Seek callbacks set and clear userSeekStarted, which the
 * inner adapter reads to drop buffer and seek-end events while a user seek is in progress.
 */
package com.dravetec.core.analytics.impl

import android.preference.PreferenceManager
import android.text.TextUtils
import com.dravetec.core.AmcThrowable
import com.dravetec.core.AppConstants
import com.dravetec.core.CoreAppClass
import com.dravetec.core.analytics.events.BaseAnalyticsEvent
import com.dravetec.core.analytics.events.PrePlaybackError
import com.dravetec.core.analytics.listeners.AppAnalyticsEventListener
import com.dravetec.core.analytics.listeners.BaseVideoAnalytics
import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener
import com.dravetec.core.extensions.getGaUuid
import com.dravetec.core.extensions.isTv
import com.dravetec.core.extensions.models.AndroidExtensionsModel
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.auth.SharedAuthModel
import com.dravetec.core.model.optimizely.OptimizelyModelImpl
import com.dravetec.core.model.theplatform.schema.ThePlatformResponse
import com.dravetec.core.utils.Logger
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin
import org.koin.core.KoinComponent
import org.koin.core.inject

class YouboraVideoAnalytics : BaseVideoAnalytics(), AppAnalyticsEventListener, LiveStreamAnalyticsListener, KoinComponent {

    /**
     * Set by onPauseBeforeSeek, and on TV by onMediaSeekStarted, then cleared only in
     * bufferingEnded. While true, CustomPlugin drops buffer-begin, buffer-end and seek-end events.
     */
    private var userSeekStarted = false
    private val contentCdn = "AKAMAI"
    private val plugin: Plugin
    /**
     * Filled only on TV, between onPlayerInitialized and CustomPlugin.fireStart; on other devices
     * it stays null.
     */
    private var bandwidthMeter: BandwidthMeter? = null

    /**
     * Koin injects these lazily on first access. init already reads appClass, and on TV
     * androidExtensionsModel, so the Koin graph must be ready before construction.
     */
    private val androidExtensionsModel: AndroidExtensionsModel by inject()
    private val authModel: SharedAuthModel by inject()
    private val appClass: CoreAppClass by inject()

    init {
        val options = Options()
        // A missing config leaves accountCode null rather than failing.
        options.accountCode = CoreAppClass.config?.app?.appKeys?.youboraAccountId
        // This is only a default; startPlaybackSession resets it from each post's type.
        options.setContentIsLive(false)
        options.contentCdn = contentCdn
        options.extraparam1 = CoreAppClass.config?.network?.networkId

        if (appClass.packageManager.isTv()) {
            // Spaces are stripped from the label, so "My App" becomes "MyApp".
            options.deviceCode = CoreAppClass.config?.app?.appLabel?.replace(" ", "")
            options.extraparam7 = androidExtensionsModel.version
        }

        YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE)

        // The success callback writes into the same Options instance that is later passed to
        // Plugin. On error, or on a null variation, extraparam8 stays unset.
        OptimizelyModelImpl.getVariationKey("AMCNAE-11397_test")
                .subscribe({
                    Logger.d(YouboraVideoAnalytics::class.java.simpleName, "Variation for EXPERIMENT_BUFFERING_STRATEGY is $it")
                    it?.let { options.extraparam8 = "AMCNAE-11397_test:$it" }
                }, {
                    Logger.d(YouboraVideoAnalytics::class.java.simpleName, "Initial variation for EXPERIMENT_BUFFERING_STRATEGY is null")
                })

        plugin = Plugin(options)
    }

    override fun startPlaybackSession(post: Post?, thePlatformResponse: ThePlatformResponse?, playlistId: String?, videoListPosition: Int) {
        // Nothing is written when post or its meta is null, so the options keep the values from
        // the previous session.
        post?.meta?.let {
            plugin.options.contentTitle = buildContentTitle(post)
            plugin.options.contentTransactionCode = VideoAnalyticsListener.getStringOrNone(authModel.userId)
            // Only the exact type "video_livestream" counts as live; any other type, or null,
            // counts as not live.
            plugin.options.setContentIsLive("video_livestream" == post.postType)
            plugin.options.extraparam2 = PreferenceManager.getDefaultSharedPreferences(appClass).getGaUuid()
            plugin.options.extraparam3 = post.getGuid2(thePlatformResponse)
            plugin.options.extraparam4 = post.getVideoCategory2(thePlatformResponse)
            // The same auth state feeds both userType and extraparam5, and the same stored user id
            // feeds both username and extraparam6.
            plugin.options.userType = authModel.authState
            plugin.options.extraparam5 = authModel.authState
            plugin.options.username = VideoAnalyticsListener.getStringOrNone(getAmazonUserId())
            plugin.options.extraparam6 = VideoAnalyticsListener.getStringOrNone(getAmazonUserId())
            plugin.options.contentResource = CoreAppClass.config?.app?.appKeys?.mpxFeed

            logPlaybackOptions()
        }
    }

    /**
     * All three " | " separators are always present, even when fields are missing, so the title
     * always keeps the order title, show, season, episode.
     */
    private fun buildContentTitle(post: Post): String {
        return VideoAnalyticsListener.getStringOrNone(post.getBaseTitle()) + " | " +
                VideoAnalyticsListener.getStringOrNone(post.meta?.amcnFieldRelationShowDisplay) + " | " +
                VideoAnalyticsListener.getStringOrNone(post.meta?.amcnFieldRelationSeasonNumber) + " | " +
                VideoAnalyticsListener.getStringOrNone(post.meta?.amcnFieldRelationEpisodeNumber)
    }

    private fun Post.getBaseTitle(): String? {
        return when {
            // Extras and movies use the post title instead of the episode display name.
            postType == "video_extra" || postType == "video_movie" -> this.meta?.amcnFieldPostTitle
            else -> this.meta?.amcnFieldRelationEpisodeDisplay
        }
    }

    /**
     * Any non-empty response wins, and its first entry's guid is used even when that guid is null.
     * The post's meta guid is used only when there is no response or it has no entries.
     */
    private fun Post.getGuid2(response: ThePlatformResponse?): String {
        val value = when {
            response != null && response.entries != null && response.entries.isNotEmpty()
            -> response.entries[0].guid
            else -> this.meta?.guid
        }
        return VideoAnalyticsListener.getStringOrNone(value)
    }

    /**
     * Unlike getGuid2, this also falls back to the post's category when the first entry's category
     * is null or empty.
     */
    private fun Post.getVideoCategory2(response: ThePlatformResponse?): String {
        val value = when {
            response != null && response.entries != null && response.entries.isNotEmpty()
                    && !TextUtils.isEmpty(response.entries[0].videoCategory)
            -> response.entries[0].videoCategory
            else -> this.meta?.amcnFieldVideoCategory
        }
        return VideoAnalyticsListener.getStringOrNone(value)
    }

    /**
     * Reads the default shared preferences on each call. When the key is absent, the supplied
     * default comes back.
     */
    private fun getAmazonUserId(): String? {
        return PreferenceManager.getDefaultSharedPreferences(appClass)
                .getString("AMAZON_USER_ID", "")
    }

    /**
     * On TV the meter is stored and set later in CustomPlugin.fireStart; elsewhere it is set on
     * the adapter at once.
     */
    override fun onPlayerInitialized(player: ExoPlayer, bandwidthMeter: BandwidthMeter) {
        val adapter = CustomPlugin(player)

        if (appClass.packageManager.isTv()) {
            this.bandwidthMeter = bandwidthMeter
        } else {
            adapter.setBandwidthMeter(bandwidthMeter)
        }
        // This replaces whatever adapter the plugin held before.
        plugin.adapter = adapter
    }

    override fun onPlayerReleased() {
        plugin.removeAdapter()
    }

    /**
     * The safe cast makes this a no-op when no adapter is attached or the adapter is of another
     * type.
     */
    override fun setBitrate(bitrate: Double) {
        (plugin.adapter as? Exoplayer2Adapter)?.setBitrate(bitrate)
    }

    override fun bufferingEnded(videoPosition: Long) {
        // Ends a user seek once buffering has finished. The flag is cleared first, as the
        // adapter's fireSeekEnd is suppressed while it is set.
        if (userSeekStarted) {
            userSeekStarted = false
            plugin.adapter.fireSeekEnd()
        }
    }

    /**
     * Marks the upcoming seek as user-driven, so buffering during it is not reported until
     * bufferingEnded.
     */
    override fun onPauseBeforeSeek() {
        userSeekStarted = true
    }

    override fun onMediaSeekStarted(videoPosition: Long) {
        // On TV, mark the seek as user-started so buffer and seek-end events
        // are suppressed until buffering ends.
        if (appClass.packageManager.isTv()) {
            userSeekStarted = true
        }
        // On non-TV devices the flag is set only by onPauseBeforeSeek, so a seek without that call
        // still reports its buffering.
        plugin.adapter.fireSeekBegin()
    }

    /**
     * Only PrePlaybackError is handled; every other event is ignored.
     */
    override fun onEvent(event: BaseAnalyticsEvent) {
        if (event is PrePlaybackError) {
            // A null response makes guid and category fall back to the post's meta. playlistId and
            // position are not read by startPlaybackSession.
            this.startPlaybackSession(event.selectedPost, null, "none", -1)
            // AmcThrowable supplies its own localized message; any other throwable is reported
            // with the generic message. The original throwable travels wrapped in an Exception.
            plugin.fireFatalError(
                    if (event.throwable is AmcThrowable) event.throwable.localizedMessage
                    else AppConstants.GENERIC_ERROR_MESSAGE,
                    "", "",
                    java.lang.Exception(event.throwable)
            )
        }
    }

    override fun onPlayableStreamRequested() {
        // Sends init to the plugin with whatever options have been set by then.
        plugin.fireInit()
    }

    /**
     * Logs the title, transaction code, extra params one to eight and userType. Resource, username
     * and device code are not logged.
     */
    private fun logPlaybackOptions() {
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "---Youbora options params --- \n")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "content title - ${plugin.options.contentTitle}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "ContentTransactionCode - ${plugin.options.contentTransactionCode}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "param 1 - ${plugin.options.extraparam1}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "param 2 - ${plugin.options.extraparam2}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "param 3 - ${plugin.options.extraparam3}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "param 4 - ${plugin.options.extraparam4}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "param 5 - ${plugin.options.extraparam5}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "param 6 - ${plugin.options.extraparam6}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "param 7 - ${plugin.options.extraparam7}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "param 8 - ${plugin.options.extraparam8}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "userType - ${plugin.options.userType}")
        Logger.d(YouboraVideoAnalytics::class.java.simpleName, "---Youbora options params ---\n")
    }

    /**
     * Declared inner so it can read the outer userSeekStarted flag and the stored bandwidthMeter.
     */
    private inner class CustomPlugin(player: ExoPlayer) : Exoplayer2Adapter(player) {

        override fun fireStart() {
            // The parent start event is fired before the meter is set.
            super.fireStart()
            if (appClass.packageManager.isTv())
            // On TV the bandwidth meter is handed to the adapter once playback starts.
                setBandwidthMeter(this@YouboraVideoAnalytics.bandwidthMeter)
        }

        override fun fireBufferBegin() {
            // Buffering caused by a user seek is not reported as a buffer event.
            if (!userSeekStarted) {
                super.fireBufferBegin()
            }
        }

        override fun fireBufferEnd() {
            if (!userSeekStarted) {
                super.fireBufferEnd()
            }
        }

        override fun fireSeekEnd() {
            // This is also the reason bufferingEnded clears the flag before it calls fireSeekEnd.
            if (!userSeekStarted) {
                super.fireSeekEnd()
            }
        }
    }
}
