/*
 * Runs one video player inside an Android bound service and builds it for three kinds of stream:
 * on-demand HLS with optional side-loaded VTT captions, DASH with Widevine DRM, or live streams
 * (DASH with DRM when a license URL exists, HLS otherwise). In-process clients bind through
 * LocalBinder and call one of the get*Player methods, which swap in the player, report it to
 * analytics, start optional New Relic monitoring and prepare the media source. Play and pause
 * callbacks from the player drive a foreground notification through NotificationHelper. The
 * notification's buttons return as start intents whose action extra maps to play, pause, seek or
 * dismiss. notificationHelper is only set in onCreate, so the post setter and every notification
 * call depend on onCreate having run first.
 */
package com.meltanix.mobile.playback

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import com.dravetec.core.AppClass
import com.dravetec.core.CoreAppClass
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener
import com.dravetec.core.api.videourl.VideoStreamData
import com.dravetec.core.extensions.decodeUTF8
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.optimizely.Feature
import com.dravetec.core.model.optimizely.OptimizelyModelImpl
import com.dravetec.core.ui.videoplayer.VideoPlayer
import com.dravetec.core.ui.videoplayer.callbacks.HlsEventListener
import com.dravetec.core.ui.videoplayer.callbacks.VideoEventsListener
import com.dravetec.core.utils.Logger
import com.meltanix.mobile.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.SingleSampleMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.newrelic.videoagent.NRLog
import com.newrelic.videoagent.NewRelicVideoAgent
import io.reactivex.disposables.CompositeDisposable
import java.net.CookieHandler
import java.net.CookieManager
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The listener callbacks fire only after switchToForeground registers this service on the player,
 * so notification updates start from that point.
 */
class PlaybackService : Service(), VideoEventsListener {

    companion object {
        /**
         * Name of the intent extra that onStartCommand reads; its value is matched against the
         * ACTION_* constants, and any other value is ignored.
         */
        const val EXTRAS_ACTION_KEY = "playback_service_action"
        const val ACTION_PLAY = "action_play"
        const val ACTION_PAUSE = "action_pause"
        const val ACTION_DISMISS = "action_dismiss"
        const val ACTION_REWIND = "action_rewind"
        const val ACTION_FORWARD = "action_forward"
        /**
         * Jump size in milliseconds used by rewind and forward, so each button press moves
         * playback by 15 seconds.
         */
        const val DEFAULT_JUMP_SIZE = 15000L
        /**
         * Every startForeground call passes this same id, so each new notification replaces the
         * previous one.
         */
        const val NOTIFICATION_ID = 1
    }

    private val binder = LocalBinder()
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, and HLS
     * source events are delivered on it.
     */
    private val handler = Handler()
    /**
     * One meter is shared by every player, data source factory and analytics listener created
     * here.
     */
    private val bandwidthMeter = DefaultBandwidthMeter()
    private val disposables = CompositeDisposable()
    /**
     * Assigned in onCreate; touching it earlier, for example by setting post, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var notificationHelper: NotificationHelper

    /** Holds information about post that is currently playing. */
    var post: Post? = null
        set(value) {
            // Copies the post title and show name into the notification helper; a null post or
            // null meta fields give empty strings.
            field = value
            notificationHelper.apply {
                contentTitle = value?.meta?.amcnFieldPostTitle.orEmpty()
                contentText = value?.meta?.amcnFieldRelationShowDisplay.orEmpty()
            }
        }

    /** Holds information about data being streamed. */
    var videoStreamData: VideoStreamData? = null

    /** The current player initialized by this service, null if none. */
    var player: VideoPlayer? = null
        private set

    /** Assign a new player, release old one (if any). */
    private fun swapPlayer(newPlayer: VideoPlayer?) {
        // Releases the old player before storing the new one, so no more than one player is held
        // at a time.
        player?.let {
            it.release()
            player = null
        }
        player = newPlayer
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * Rewinds to the start and pauses instead of releasing, so the player stays prepared and a
     * later play starts again from zero.
     */
    override fun onVideoEnded() {
        player?.seekTo(0)
        player?.playWhenReady = false
    }

    override fun onStatePlaying() {
        // The helper state is updated before startForeground reposts the notification, so the
        // notification shows the playing controls.
        notificationHelper.updateNotification(true)
        startForegroundNotification()
    }

    override fun onStatePaused() {
        notificationHelper.updateNotification(false)
        // Passing false leaves the foreground state but keeps the notification on screen with its
        // paused controls.
        stopForeground(false)
    }

    override fun onCreate() {
        super.onCreate()
        notificationHelper = NotificationHelper(context = this)
    }

    private fun createPlayer(isLive: Boolean, loadControl: LoadControl, drmManager: DrmSessionManager?): VideoPlayer {
        val renderersFactory = DefaultRenderersFactory(baseContext)
        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        // Adaptive selection lets the track selector switch renditions; the bandwidth meter
        // reaches the player through the VideoPlayer constructor.
        val trackSelector = DefaultTrackSelector(trackSelectionFactory)

        return VideoPlayer(
            baseContext,
            renderersFactory,
            trackSelector,
            loadControl,
            isLive,
            bandwidthMeter,
            drmManager
        )
    }

    override fun onDestroy() {
        // Subscriptions are cleared first, so a pending feature-flag result cannot start
        // monitoring on a player that is being released.
        disposables.clear()
        player?.release()
        swapPlayer(null)
        super.onDestroy()
    }

    fun switchToForeground() {
        player?.let {
            it.setAudioAttributes(com.google.android.exoplayer2.audio.AudioAttributes.DEFAULT, true)
            it.setVideoEventsListener(this)
        }
        // The channel is created before the first notification is built, because
        // startForegroundNotification posts onto it.
        notificationHelper.initChannel("Example Network")
        startForegroundNotification()
    }

    private fun startForegroundNotification() {
        // With no player, the notification is built in the paused state.
        val notification = notificationHelper.createNotification(player?.playWhenReady ?: false)
        startForeground(NOTIFICATION_ID, notification)
        // The large icon is loaded after startForeground; a missing wide image gives an empty
        // path.
        notificationHelper.loadLargeIcon(post?.images?.wide?._800x450?.full.orEmpty())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.d(PlaybackService::class.java.simpleName, "onStartCommand: intent = ${intent?.toString()}, startId = $startId")

        // A null intent, for example on a service restart, or a missing extra means no action is
        // taken.
        val action = intent?.getStringExtra(EXTRAS_ACTION_KEY)
        action?.let {
            when (action) {
                ACTION_PLAY -> player?.playWhenReady = true
                ACTION_PAUSE -> player?.playWhenReady = false
                ACTION_REWIND -> seekBack(DEFAULT_JUMP_SIZE)
                ACTION_FORWARD -> seekForward(DEFAULT_JUMP_SIZE)
                ACTION_DISMISS -> dismiss()
            }
        }

        // No custom start mode is chosen; the base Service decides the restart behaviour.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun seekForward(seekDuration: Long) {
        // -1 marks "no player" and suppresses the seek below.
        val currentPosition = player?.currentPosition ?: -1
        val duration = player?.duration ?: -1
        // An unknown duration (TIME_UNSET) skips the seek. Example: position 50000 and duration
        // 60000 give min(65000, 59999) = 59999, so the target stays inside the media.
        if ((currentPosition != -1L) && (duration != -1L) && (duration != C.TIME_UNSET)) {
            player?.seekTo(min(currentPosition + seekDuration, duration - 1))
        }
    }

    private fun seekBack(seekDuration: Long) {
        val currentPosition = player?.currentPosition ?: -1
        // Clamped at zero. Example: position 10000 gives max(-5000, 0) = 0.
        if (currentPosition != -1L) {
            player?.seekTo(max(currentPosition - seekDuration, 0))
        }
    }

    /** Return cached or create a new regular (HLS) player. */
    fun getRegularPlayer(streamData: VideoStreamData, streamUrl: String, captionsUrl: String, videoAnalytics: VideoAnalyticsListener): VideoPlayer {
        // An existing player is reused, so in that case streamData.loadControl and
        // onPlayerInitialized are not applied again.
        if (player == null) {
            val loadControl = streamData.loadControl
            swapPlayer(createPlayer(isLive = false, loadControl = loadControl, drmManager = null))
            videoAnalytics.onPlayerInitialized(player, bandwidthMeter)
        }

        videoStreamData = streamData

        // The stream URL is decoded before parsing.
        val uri = Uri.parse(streamUrl.decodeUTF8())
        val dataSourceFactory = DefaultDataSourceFactory(
            baseContext,
            Util.getUserAgent(baseContext, AppClass.getConfig().network?.networkLabel.toString()),
            bandwidthMeter
        )

        val factory: DataSource.Factory = dataSourceFactory
        val mediaSourceFactory = HlsMediaSource.Factory(factory)
        val retryLoadErrorHandlingPolicy = RetryLoadErrorHandlingPolicy()
        mediaSourceFactory.setLoadErrorHandlingPolicy(retryLoadErrorHandlingPolicy)

        val source = mediaSourceFactory.createMediaSource(uri)
        // HLS load events are posted on the service handler to the analytics listener.
        source.addEventListener(handler, HlsEventListener(videoAnalytics))

        player?.let {
            // Runs on every call, including with a reused player, and each call adds another flag
            // subscription.
            attachNewRelicAgent(it, uri)
        }

        when {
            // A non-empty captions URL is loaded as an English WebVTT sample and merged with the
            // video, so both play on one timeline.
            captionsUrl.isNotEmpty() -> {
                val captionsSource = SingleSampleMediaSource.Factory(factory).createMediaSource(
                    Uri.parse(captionsUrl),
                    Format.createTextSampleFormat(null, MimeTypes.TEXT_VTT, Format.NO_VALUE, "en"),
                    C.TIME_UNSET
                )

                val mergeSource = MergingMediaSource(source, captionsSource)
                player?.prepare(mergeSource)
            }
            else -> player?.prepare(source)
        }
        // The player is prepared but left paused; the caller has to start playback.
        player?.playWhenReady = false

        // The player is non-null here because it was either reused or assigned above.
        return player!!
    }

    /**
     * DefaultDataSourceFactory uses the OkHttp factory for network URIs and its built-in sources
     * for local schemes.
     */
    private fun createDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter, cookieManager: CookieManager? = null): DefaultDataSourceFactory {
        val okHttpDataSourceFactory = createOkHttpDataSourceFactory(cookieManager)
        return DefaultDataSourceFactory(baseContext, bandwidthMeter, okHttpDataSourceFactory)
    }

    private fun createOkHttpDataSourceFactory(cookieManager: CookieManager? = null): OkHttpDataSourceFactory {
        val         okHttpClientBuilder = OkHttpClient().newBuilder()
        // A cookie jar is attached only when a manager is given, so only live streams keep cookies
        // between requests.
        cookieManager?.run {
            okHttpClientBuilder.cookieJar(JavaNetCookieJar(this))
        }
        val okHttpClient = okHttpClientBuilder
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
            .build()
        return OkHttpDataSourceFactory(okHttpClient, null)
    }

    fun getDrmPlayer(streamData: VideoStreamData, isLiveStream: Boolean, videoAnalytics: VideoAnalyticsListener): VideoPlayer {
        // Unlike the regular path, this always builds a new player, which releases any current
        // one.
        videoStreamData = streamData

        val uri = Uri.parse(streamData.streamUrl.decodeUTF8())
        // No cookie manager, so DRM media requests carry no cookie jar.
        val cookieManager = null
        val dataSourceFactory = createDataSourceFactory(bandwidthMeter, cookieManager)

        // With offline DRM the stream's license URL is used; otherwise plmediaPid becomes the
        // license server address. A null value becomes an empty string below.
        val licenseUrl = if (streamData.shouldUseOfflineDRM()) {
            streamData.licenseUrl
        } else {
            streamData.videoData.plmediaPid
        }

        // The result is null when the DRM framework cannot be created, and that null is passed to
        // both the source and the player.
        val drmSessionManager = createDrmSessionManager(licenseUrl.orEmpty())

        val mediaSourceFactory = DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager)
        val source = when {
            else -> mediaSourceFactory.createMediaSource(uri)
        }

        val loadControl = streamData.loadControl

        swapPlayer(createPlayer(isLive = isLiveStream, loadControl = loadControl, drmManager = drmSessionManager))
        videoAnalytics.onPlayerInitialized(player, bandwidthMeter)

        player?.let {
            attachNewRelicAgent(it, uri)
        }

        // Unlike the other two paths, playWhenReady is not set here.
        player?.prepare(source)
        return player!!
    }

    /**
     * Releases the player and clears the reference. Later get*Player calls create a new player
     * when none is held.
     */
    fun releasePlayer() {
        // Clears subscriptions, releases the player through swapPlayer and removes the
        // notification.
        disposables.clear()
        swapPlayer(null)
        notificationHelper.removeNotification()
    }

    /**
     * keyRequestPropertiesArray holds name and value pairs. Example: ["A","1","B"] sets A=1 and
     * ignores the trailing "B", because the loop stops when i + 1 would fall past the end.
     */
    private fun createDrmSessionManager(licenseServerUrl: String,
                                        drmScheme: UUID = C.WIDEVINE_UUID,
                                        keyRequestPropertiesArray: Array<String>? = null):
        DrmSessionManager? {
        val httpMediaDrmCallback =
            HttpMediaDrmCallback(licenseServerUrl, createHttpDataSourceFactory(false))
        if (keyRequestPropertiesArray != null) {
            var i = 0
            while (i < keyRequestPropertiesArray.size - 1) {
                httpMediaDrmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1])
                i += 2
            }
        }

        // FrameworkMediaDrm.newInstance throws when the scheme is unsupported on the device; any
        // exception here yields null.
        return try {
            val drmSessionManager =
                DefaultDrmSessionManager(
                    drmScheme,
                    FrameworkMediaDrm.newInstance(drmScheme),
                    httpMediaDrmCallback,
                    null
                )

            drmSessionManager
        } catch (ignored: java.lang.Exception) {
            null
        }
    }

    /**
     * Releases playback and notification first, then stops the service.
     */
    private fun dismiss() {
        releasePlayer()
        stopSelf()
    }

    fun getLiveStreamPlayer(streamData: VideoStreamData, videoAnalytics: VideoAnalyticsListener): VideoPlayer {
        videoStreamData = streamData

        val uri = Uri.parse(streamData.streamUrl.decodeUTF8())
        val licenseUrl = streamData.licenseUrl

        // Each live call installs a new CookieManager as the process-wide default CookieHandler,
        // replacing the earlier one.
        val cookieManager = CookieManager().also {
            CookieHandler.setDefault(it)
        }
        val dataSourceFactory = createDataSourceFactory(bandwidthMeter, cookieManager)

        // A license URL selects DASH with DRM; without one the stream is HLS, and only that branch
        // reports load events to analytics.
        val drmSessionManager = when {
            licenseUrl != null -> createDrmSessionManager(licenseUrl)
            else -> null
        }
        val source = when {
            licenseUrl != null -> DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri)
            else -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri).also {
                it.addEventListener(handler, HlsEventListener(videoAnalytics))
            }
        }

        val loadControl = streamData.loadControl

        swapPlayer(createPlayer(isLive = true, loadControl = loadControl, drmManager = drmSessionManager))
        videoAnalytics.onPlayerInitialized(player, bandwidthMeter)

        player?.let {
            attachNewRelicAgent(it, uri)
        }

        player?.prepare(source)
        // Live streams start playing as soon as they are prepared.
        player?.playWhenReady = true

        return player!!
    }

    private fun createHttpDataSourceFactory(defaultDataSourceFactoryNeeded: Boolean): HttpDataSource.Factory {
        // The user agent for license requests is built from the app name.
        val userAgent = Util.getUserAgent(baseContext, baseContext.getString(R.string.app_name))
        return DefaultHttpDataSourceFactory(userAgent, if (defaultDataSourceFactoryNeeded) bandwidthMeter else null)

    }

    inner class LocalBinder : Binder() {
        /**
         * Gives bound in-process clients direct access to this service instance.
         */
        fun getService(): PlaybackService = this@PlaybackService
    }

    private fun attachNewRelicAgent(videoPlayer: VideoPlayer, uri: Uri) {
        Logger.d(VideoPlayer::class.java.simpleName, "::attachNewRelicVideoAgent uri=$uri")
        // The flag is checked asynchronously; an error counts as disabled, and the subscription is
        // kept so it can be cleared on release.
        disposables.add(OptimizelyModelImpl.isFeatureEnabled(Feature.NEW_RELIC_VIDEO_MONITORING)
            .onErrorReturn { false }
            .subscribe {
                if (it) {
                    // NRLog logging is switched on only when the environment switcher is enabled.
                    if (CoreAppClass.isEnvSwitcherEnabled()) {
                        NRLog.enable()
                    }
                    Logger.d(VideoPlayer::class.java.simpleName, "${Feature.NEW_RELIC_VIDEO_MONITORING} is enabled")
                    // The agent receives the player and stream URI passed to this method.
                    NewRelicVideoAgent.startWithPlayer(videoPlayer, uri)
                } else {
                    Logger.d(VideoPlayer::class.java.simpleName, "${Feature.NEW_RELIC_VIDEO_MONITORING} is not enabled")
                }
            })
    }
}
