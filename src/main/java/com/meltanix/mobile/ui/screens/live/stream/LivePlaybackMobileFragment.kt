/*
 * Shows a live stream either in an in-view player or, while a Chromecast session is connected, as
 * a remote-control screen, moving between numbered UI states through showScreenState, which
 * records the chosen state in uiState. Startup runs from onViewCreated, which wires the player and
 * click handlers and restores saved fields, to onActivityCreated, which builds livePost and either
 * redraws the saved state or picks casting, temp pass or sign-in through startPlaybackForState.
 * requestLiveStream loads the stream through the presenter and either starts it on the cast
 * receiver or binds a playback-service player to the view; a failure shows state 1 with a message.
 * Temp pass state and progress arrive through subjects subscribed in onResume and cleared in
 * onPause, and cast events arrive through the bus registered in onCreate and unregistered in
 * onDestroy.
 */
package com.meltanix.mobile.ui.screens.live.stream

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.dravetec.core.AmcThrowable
import com.dravetec.core.AppClass
import com.dravetec.core.adobe.AdobeHelper
import com.dravetec.core.adobe.temppass.TempPassManager
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.analytics.events.VideoPlayButton
import com.dravetec.core.analytics.listeners.LiveStreamAnalyticsListener
import com.dravetec.core.analytics.listeners.VideoAnalyticsListener
import com.dravetec.core.extensions.loadImage
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.ui.videoplayer.callbacks.LivePlayerErrorListener
import com.dravetec.core.utils.BusProvider
import com.dravetec.core.utils.Logger
import com.dravetec.core.viewmodel.LiveStreamPresenter
import com.meltanix.mobile.MobileAppClass
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromecastEvent
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromecastEventType
import com.meltanix.mobile.ui.basecomponents.playback.BaseMobilePlaybackFragment
import com.meltanix.mobile.ui.basecomponents.playback.ImmersiveModeHelper
import com.meltanix.mobile.ui.basecomponents.playback.OrientationManager
import com.meltanix.mobile.ui.basecomponents.playback.PlaybackFullScreenHelper
import com.meltanix.mobile.ui.screens.live.stream.controls.UIState
import com.meltanix.mobile.ui.screens.signin.SignInMobileActivity
import com.meltanix.mobile.ui.screens.signin_info.SignInInfoActivity
import com.squareup.otto.Subscribe

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_mobile_live_playback.*

class LivePlaybackMobileFragment : BaseMobilePlaybackFragment(), LivePlayerErrorListener,
    MobileLiveVideoControls.OnFullScreenIconClickListener {
    // Last state passed to showScreenState, -1 until one is shown. It is saved and restored so a
    // recreated view can redraw it, and onActivityCreated without saved state skips the automatic
    // start only when it is 3 or 1.
    private var uiState = -1

    // Bundle keys used in pairs by onSaveInstanceState and restoreState; a key renamed on one side
    // only restores as the Bundle default, e.g. uiState 0 (the live player state), false or null.
    private val uiStateKey = "current_ui_state"
    private val playbackStateKey = "current_playback_state"
    private val backgroundStateKey = "current_background_state"
    private val errorMessageStateKey = "current_error_message_state"
    private val pausedStateKey = "current_paused_state"
    // Used as the video category, post name and video id of livePost and as the screen name.
    private val livestreamCategory = "livestream"

    // Set in restoreState during onViewCreated and read in onActivityCreated, which the fragment
    // lifecycle runs afterwards.
    private var hasSavedState = false
    // Becomes true only when requestLiveStream succeeds, and is cleared on stop, sign-out, cast
    // session end, errors from casting, behind-live-window and temp pass end; showLiveState
    // requests a new stream only while it is false.
    internal var isPlayingLive = false
    private var isDrmLivestream = false
    // Set when a full-screen click forces an orientation change; restoreFromManifest resets it and
    // skips the tilt analytics once, so the click is not also reported as a tilt.
    private var fullScreenChangePending = false
    private var orientationManager: OrientationManager? = null
    private var backgroundImageUrl: String? = null
    internal var errorMessage: String? = null
    private var livePost: Post? = null
    // Created by setupAnalytics for each stream played on the device and passed to both the player
    // view and the service player.
    internal var liveStreamAnalytics: LiveStreamAnalyticsListener? = null
    // Set only when the parent fragment implements FullScreenListener; otherwise it stays null and
    // full-screen toggles are not forwarded.
    private var fullScreenListener: FullScreenListener? = null
    // Built on first access through liveStreamPresenter with the context current at that time;
    // callManifestLoaded in onViewCreated is the first reader.
    private val liveStreamPresenterLazy = lazy { LiveStreamPresenter(context) }
    // Holds the two temp pass subscriptions made in subscribeTempPass; clear in onPause disposes
    // them but keeps the container usable for the next onResume.
    private val disposables = CompositeDisposable()
    // Starts true so a first onResume never calls play(); onPause later stores whether the player
    // was really playing.
    private var wasPausedByUser = true

    interface FullScreenListener {
        fun onToggleFullScreen()
    }

    override fun getManifestType() = "none"

    // Only a parent fragment is checked, not the host activity.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment?.let {
            if (it is FullScreenListener) {
                fullScreenListener = it
            }
        }
    }

    // retainInstance keeps this object across configuration changes, so fields survive rotation
    // apart from the Bundle; the bus registration lasts until onDestroy so getMessage receives
    // cast events for the whole instance life.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        // The manager gets the application context here, receives the activity through setActivity
        // in onViewCreated and is dropped in onDestroy.
        orientationManager = OrientationManager(context!!.applicationContext)
        BusProvider.getInstance().register(this)
    }

    // Temp pass streams are subscribed before anything else so their updates reach this screen;
    // the player resumes only when live playback was running and onPause saw it playing, e.g.
    // isPlayingLive true and wasPausedByUser false.
    override fun onResume() {
        super.onResume()
        subscribeTempPass()
        if (isPlayingLive && !wasPausedByUser) {
            live_video_player_view?.play()
        }
        unregisterConnectivityReceiver()
        // Redraws the temp pass ended screen only when it is already the current state and the
        // user is still not signed in.
        runIfTempPassEndedAndSignedOut { showScreenState(8) }
        sendScreenEventForPost(livePost)
    }

    // The callback hands whatever player the playback service holds to the view's controller and
    // binds it to the view; apply returns the view, so bindPlayerWithView is skipped together with
    // initPlayback when the view is absent.
    override fun onStart() {
        super.onStart()
        bindPlaybackServiceIfNeeded {
            playbackService?.player?.also {
                live_video_player_view?.apply {
                    playbackController?.initPlayback(it, isTempPassEnded())
                }?.bindPlayerWithView(it)
            }
        }
    }

    override fun getScreenName() = livestreamCategory

    // Picks the DRM or plain livestream key from the app config; either may be null through the
    // safe calls, leaving the video pid null, and getConfig() must not be null here.
    private fun createLivePost(isDrm: Boolean) {
        val app = AppClass.getConfig()!!.app
        val videoId = if (isDrm)
            app?.appKeys?.drmLivestream
        else
            app?.appKeys?.livestream
        val meta =
            Post.Meta().apply {
                amcnFieldVideoPid = videoId
                amcnFieldVideoCategory = livestreamCategory
                amcnFieldPostName = livestreamCategory
                amcnFieldVideoId = livestreamCategory
            }
        livePost = Post(0L).apply {
            postType = "video_livestream"
            this.meta = meta
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_mobile_live_playback, container, false)

    // The player and click handlers are wired before restoreState so restored states draw onto a
    // prepared view; cast buttons are shown only when the screen is already full screen.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerConnectivityReceiver()
        orientationManager?.setActivity(baseActivity)
        callManifestLoaded()
        restoreState(savedInstanceState)
        if (PlaybackFullScreenHelper.get().isFullScreen) {
            showCastButtons()
        } else {
            hideCastButtons()
        }
        // The config must supply a parsable secondary text color, since Color.parseColor throws on
        // a missing or malformed value.
        tv_message!!.setTextColor(
            Color.parseColor(
                AppClass.getConfig()!!.network?.networkBranding?.applicationTextColors?.secondaryTextColor
            )
        )
    }

    // Every field is read back only when a Bundle exists; without one, hasSavedState stays false
    // and the fields keep their current values.
    private fun restoreState(savedInstanceState: Bundle?) {
        hasSavedState = savedInstanceState != null
        savedInstanceState?.apply {
            uiState = getInt(uiStateKey)
            isPlayingLive = getBoolean(playbackStateKey)
            errorMessage = getString(errorMessageStateKey)
            backgroundImageUrl = getString(backgroundStateKey)
            wasPausedByUser = getBoolean(pausedStateKey)
            restoreFromManifest()
        }
    }

    // With saved state the stored screen is redrawn, e.g. uiState 0 with isPlayingLive false makes
    // showLiveState request a new stream, while true keeps the existing one. On a first creation
    // uiState is -1, so startPlaybackForState runs.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        createLivePost(isDrmLivestream)
        if (hasSavedState) {
            showScreenState(uiState, errorMessage, isPlayingLive)
        } else if (uiState != 3 &&
            uiState != 1
        ) {
            startPlaybackForState()
        }
    }

    // Passes the background image view to the player and registers this fragment for full-screen
    // clicks and player errors; reading liveStreamPresenter here creates the presenter.
    private fun callManifestLoaded() {
        live_video_player_view?.apply {
            this.initPlayback(background_image)
            this.setFullScreenIconClickListener(this@LivePlaybackMobileFragment)
            this.setSharePreferences(liveStreamPresenter.sharedPreferences)
            this.setLivePlayerErrorListener(this@LivePlaybackMobileFragment)
        }
    }

    override fun onManifestLoaded2(manifest: Manifest) {
    }

    // Reports a tilt into or out of full screen to analytics, unless no analytics session exists
    // or the change came from the full-screen icon; the pending flag is reset in both of those
    // cases.
    private fun restoreFromManifest() {
        val helper = PlaybackFullScreenHelper.get()
        val analytics = liveStreamAnalytics
        if (analytics == null || fullScreenChangePending) {
            fullScreenChangePending = false
        } else {
            if (helper.isFullScreen) {
                analytics.onFullScreenTilt()
            } else {
                analytics.onExitFullScreenTilt()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putInt(uiStateKey, uiState)
            putBoolean(playbackStateKey, isPlayingLive)
            putString(errorMessageStateKey, errorMessage)
            putString(backgroundStateKey, backgroundImageUrl)
            putBoolean(pausedStateKey, wasPausedByUser)
        }
    }

    // Turns off forced full screen and immersive mode on the activity before the fragment goes
    // away.
    override fun onDestroy() {
        BusProvider.getInstance().unregister(this)
        PlaybackFullScreenHelper.get().forceEnableFullscreen(false)
        ImmersiveModeHelper.disableImmersiveMode(baseActivity)
        orientationManager = null
        super.onDestroy()
    }

    override fun detachPlayer() {
        live_video_player_view?.softRelease()
    }

    override fun handleConfigError(error: Throwable?) {}

    // Runs in each onViewCreated because the views, and so their click listeners, are new every
    // time.
    private fun registerConnectivityReceiver() {
        iv_cast_captions?.setOnClickListener { toggleSubtitles() }
        onNetworkAvailable()
        setupTempPassSignInClicks()
    }

    // Captures whether the player was playing before pausing it: playing gives wasPausedByUser
    // false, so onResume plays again. The view must exist whenever isPlayingLive is true, because
    // of the !!.
    override fun onPause() {
        super.onPause()
        if (isPlayingLive) {
            wasPausedByUser = !live_video_player_view?.isPlaying!!
            live_video_player_view?.pause()
        }
        disposables.clear()
    }

    // Only a successful sign-in-info result is acted on, and it chains into the sign-in activity.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_SIGN_IN_INFO) {
                startSignIn()
            }
        }
    }

    // On phones the cast mini controls are shown only outside full screen; tablets keep theirs as
    // they are. The cast panel for an ended temp pass is then updated in both cases.
    private fun unregisterConnectivityReceiver() {
        if (!MobileAppClass.isTablet()) {
            baseActivity?.apply {
                val helper = PlaybackFullScreenHelper.get()
                if (helper.isFullScreen) {
                    hideCastMiniControls()
                } else {
                    showCastMiniControls()
                }
            }
        }
        updateCastEndedState()
    }

    // All four info buttons share one handler; each exit-full-screen button passes itself to
    // gotoFullScreen.
    private fun onNetworkAvailable() {
        sign_in_info?.setOnClickListener { onSignInInfoClicked() }
        temp_pass_ended_sign_in_info?.setOnClickListener { onSignInInfoClicked() }
        cast_sign_in_info?.setOnClickListener { onSignInInfoClicked() }
        cast_temp_pass_ended_sign_in_info?.setOnClickListener { onSignInInfoClicked() }
        temp_pass_ended_exit_full_screen?.setOnClickListener {
            live_video_player_view?.gotoFullScreen(temp_pass_ended_exit_full_screen)
        }
        cast_temp_pass_ended_exit_full_screen?.setOnClickListener {
            live_video_player_view?.gotoFullScreen(cast_temp_pass_ended_exit_full_screen)
        }
    }

    // Records the info action with the current temp pass progress, then opens the info screen
    // whose result returns through onActivityResult.
    private fun onSignInInfoClicked() {
        liveStreamAnalytics?.apply {
            tempPassBanner(
                VideoAnalyticsListener.TempPassAction.info,
                live_video_player_view.tempPassProgress
            )
        }
        startActivityForResult(
            SignInInfoActivity.getIntent(context),
            CODE_SIGN_IN_INFO
        )
    }

    private fun setupTempPassSignInClicks() {
        temp_pass_ended_sign_in?.setOnClickListener { onTempPassSignInClicked() }
        cast_temp_pass_ended_sign_in?.setOnClickListener { onTempPassSignInClicked() }
    }

    // Records the sign-in action with the current temp pass progress before opening sign-in.
    private fun onTempPassSignInClicked() {
        liveStreamAnalytics?.apply {
            tempPassBanner(
                VideoAnalyticsListener.TempPassAction.sign_in,
                live_video_player_view.tempPassProgress
            )
        }
        startSignIn()
    }

    // A signed-in user goes through the cast checks, which also request the stream when not
    // casting; anyone else goes through the temp pass flow.
    private fun startPlaybackForState() {
        if (isSignedIn()) {
            startCastPlayback()
        } else {
            startTempPassFlow()
        }
    }

    // Chooses the screen from the cast state: not connected gives state 0, which requests a stream
    // if none is playing; live content playing gives 4, other playing content 7; paused live
    // content gives 5 plus mini controllers; any other connected case requests the stream.
    private fun startCastPlayback() {
        ChromeCastController.get().apply {
            when {
                !isConnected -> showScreenState(0)
                isPlaying -> when {
                    isLive -> showScreenState(4)
                    else -> showScreenState(7)
                }
                isPaused && isLive -> {
                    showScreenState(5)
                    baseActivity?.configureChromeCastMiniControllers()
                }
                else -> requestLiveStream()
            }
        }
    }

    fun showScreenState(
        @UIState state: Int,
        errorMessage: String? = this.errorMessage,
        isPlayingLive: Boolean = this.isPlayingLive
    ) {
        when (state) {
            0 -> showLiveState(isPlayingLive)
            1 -> loadManifest(errorMessage)
            2 -> showAuthNeededState()
            3 -> showLoadingState()
            4 -> showCastingState()
            5 -> showCastingPausedState()
            6 -> showCastingErrorState()
            7 -> showCastingEndedState()
            8 -> showTempPassEndedState()
        }
        this.uiState = state
    }

    // Child 0 of screenStatesView holds the player; child 1 holds the overlay used by the other
    // states.
    private fun showLiveState(isPlayingLive: Boolean) {
        screenStatesView!!.displayedChild = 0
        if (!isPlayingLive) requestLiveStream()
        live_video_player_view?.apply {
            setFullScreenIconState(PlaybackFullScreenHelper.get().isFullScreen)
            setOnClickListener { toggleControls() }
        }
        iv_cast_captions!!.visibility = View.GONE
        // The cast sign-in info is hidden only when temp pass is allowed.
        if (TempPassManager.isTempPassAllowed()) cast_sign_in_info.visibility = View.GONE
        updateTempPassActive()
    }

    // A null or empty message shows the generic network error; the single space set after an error
    // dialog is not empty, so the text appears blank. A tap returns to the player and requests the
    // stream again.
    private fun loadManifest(errorMessage: String?) {
        tv_message!!.visibility = View.VISIBLE
        iv_play_icon!!.visibility = View.VISIBLE
        iv_play_icon!!.setImageResource(R.drawable.ic_play_circle)
        screen_loading_indicator!!.visibility = View.GONE
        setBackgroundImage(backgroundImageUrl)
        screenStatesView!!.displayedChild = 1
        tv_message!!.text =
            if (TextUtils.isEmpty(errorMessage)) getString(R.string.network_error_message) else errorMessage
        overlay!!.setOnClickListener {
            screenStatesView!!.displayedChild = 0
            requestLiveStream()
        }
        iv_cast_captions!!.visibility = View.GONE
    }

    // A tap starts sign-in only for a user not signed in; it does nothing otherwise.
    private fun showAuthNeededState() {
        screenStatesView!!.displayedChild = 1
        tv_message!!.visibility = View.VISIBLE
        iv_play_icon!!.visibility = View.VISIBLE
        iv_play_icon!!.setImageResource(R.drawable.ic_play_circle)
        screen_loading_indicator!!.visibility = View.GONE
        background_image.visibility = View.VISIBLE
        setBackgroundImage(backgroundImageUrl)
        tv_message!!.text = getString(R.string.live_stream_auth_needed)
        overlay!!.setOnClickListener {
            if (!isSignedIn()) {
                AnalyticsManager.sendEvent(VideoPlayButton(livePost))
                startSignIn()
            }
        }
        iv_cast_captions!!.visibility = View.GONE
    }

    // Clearing the overlay listener makes taps do nothing while loading.
    private fun showLoadingState() {
        setBackgroundImage(backgroundImageUrl)
        screenStatesView!!.displayedChild = 1
        tv_message!!.visibility = View.GONE
        iv_play_icon!!.visibility = View.GONE
        screen_loading_indicator!!.visibility = View.VISIBLE
        iv_cast_captions!!.visibility = View.GONE
        overlay!!.setOnClickListener(null)
    }

    // A tap pauses the receiver; a Pause event from the bus then moves the screen to state 5.
    private fun showCastingState() {
        setBackgroundImage(backgroundImageUrl)
        screenStatesView!!.displayedChild = 1
        cast_live_controls.visibility = View.VISIBLE
        tv_message!!.visibility = View.VISIBLE
        tv_message!!.text =
            getString(R.string.chromecast_casting_to, ChromeCastController.get().castingDeviceName)
        screen_loading_indicator!!.visibility = View.GONE
        iv_play_icon!!.visibility = View.VISIBLE
        iv_play_icon!!.setImageResource(R.drawable.ic_pause_circle)
        overlay!!.setOnClickListener { ChromeCastController.get().pause() }
        iv_cast_captions!!.visibility = View.VISIBLE
        updateSubtitleIconTint()
        updateTempPassActive()
    }

    // A tap resumes the receiver; a Play event from the bus then moves the screen to state 4.
    private fun showCastingPausedState() {
        setBackgroundImage(backgroundImageUrl)
        screenStatesView!!.displayedChild = 1
        tv_message!!.visibility = View.VISIBLE
        tv_message!!.text =
            getString(R.string.chromecast_casting_to, ChromeCastController.get().castingDeviceName)
        screen_loading_indicator!!.visibility = View.GONE
        iv_play_icon!!.visibility = View.VISIBLE
        iv_play_icon!!.setImageResource(R.drawable.ic_play_circle)
        overlay!!.setOnClickListener { ChromeCastController.get().play() }
        iv_cast_captions!!.visibility = View.VISIBLE
        updateSubtitleIconTint()
    }

    // A tap clears isPlayingLive and requests the stream again, so a new session starts on the
    // receiver or the device.
    private fun showCastingErrorState() {
        screenStatesView!!.displayedChild = 1
        tv_message!!.visibility = View.VISIBLE
        iv_play_icon!!.visibility = View.VISIBLE
        iv_play_icon!!.setImageResource(R.drawable.ic_play_circle)
        screen_loading_indicator!!.visibility = View.GONE
        setBackgroundImage(backgroundImageUrl)
        tv_message!!.text = getString(R.string.chromecast_casting_error)
        overlay!!.setOnClickListener {
            isPlayingLive = false
            requestLiveStream()
        }
        iv_cast_captions!!.visibility = View.GONE
    }

    // Shows only the play icon; a tap starts a fresh stream the same way as the casting error
    // state.
    private fun showCastingEndedState() {
        screenStatesView!!.displayedChild = 1
        tv_message!!.visibility = View.GONE
        iv_play_icon!!.visibility = View.VISIBLE
        iv_play_icon!!.setImageResource(R.drawable.ic_play_circle)
        screen_loading_indicator!!.visibility = View.GONE
        setBackgroundImage(backgroundImageUrl)
        overlay!!.setOnClickListener {
            isPlayingLive = false
            requestLiveStream()
        }
        iv_cast_captions!!.visibility = View.GONE
    }

    // While casting, the overlay child shows the cast ended panel; otherwise the player child
    // shows the player's own ended overlay with the background image.
    private fun showTempPassEndedState() {
        isPlayingLive = false
        setBackgroundImage(backgroundImageUrl)
        tv_message!!.visibility = View.GONE
        iv_play_icon!!.visibility = View.GONE
        screen_loading_indicator!!.visibility = View.GONE
        val controller = ChromeCastController.get()
        screenStatesView!!.displayedChild = if (controller.isConnected) 1 else 0
        if (controller.isConnected) {
            updateCastEndedState()
        } else {
            live_video_player_view?.showTempPassEndedState(backgroundImageUrl)
        }
    }

    // Does nothing without a cast connection; when connected it swaps the cast controls for the
    // ended panel exactly when temp pass has ended.
    private fun updateCastEndedState() {
        if (ChromeCastController.get().isConnected) {
            cast_live_controls?.visibility = if (isTempPassEnded()) View.GONE else View.VISIBLE
            cast_temppass_ended_state?.apply {
                visibility = if (isTempPassEnded()) View.VISIBLE else View.GONE
                setCastingTo()
            }
        }
    }

    private fun toggleSubtitles() {
        ChromeCastController.get().apply {
            enableSubtitle(!hasSubtitleEnabled())
        }
        updateSubtitleIconTint()
    }

    // White means subtitles are on and the config is loaded; any other case is gray.
    private fun updateSubtitleIconTint() {
        val controller = ChromeCastController.get()
        val appConfig = AppClass.getConfig()

        if (controller.hasSubtitleEnabled() && appConfig != null) {
            iv_cast_captions!!.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        } else {
            iv_cast_captions!!.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
        }
    }

    // Taps are ignored while the player's loading view is visible.
    private fun toggleControls() {
        live_video_player_view!!.apply {
            if (loadingView.visibility == View.VISIBLE)
                return
            if (isControlsVisible) hideControls()
            else showControls()
        }
    }

    // Started from the activity, so the result reaches the activity rather than onActivityResult
    // here.
    private fun startSignIn() {
        baseActivity?.startActivityForResult(
            SignInMobileActivity.getIntent(context),
            CODE_SIGN_IN
        )
    }

    // Stops the player and shows the sign-in screen.
    fun onSignOut() {
        live_video_player_view?.stop()
        isPlayingLive = false
        showSignInState()
    }

    // The temp pass is released first. From the sign-in or temp pass ended screen (uiState 2 or 8)
    // a valid sign-in goes through the cast checks; otherwise an active stream only redraws, as
    // state 4 when casting or 0 when not.
    fun onSignIn() {
        releaseTempPass()
        if (isSignedInState() && isSignedIn()) {
            startCastPlayback()
        } else if (isPlayingLive) {
            refreshCastState()
        }
    }

    private fun refreshCastState() {
        val controller = ChromeCastController.get()
        when (controller.isConnected) {
            true -> showScreenState(4)
            else -> showScreenState(0)
        }
    }

    fun showLoadingScreen() {
        showScreenState(3)
    }

    private fun showSignInState() {
        showScreenState(2)
    }

    private fun releaseTempPass() {
        TempPassManager.get().release()
        unregisterConnectivityReceiver()
    }

    // True only for the screens that wait for sign-in, 2 and 8.
    private fun isSignedInState(): Boolean {
        return uiState == 2 || uiState == 8
    }

    // A passively logged-out user counts as signed out.
    private fun isSignedIn(): Boolean {
        return AdobeHelper.isSignedIn() && !AdobeHelper.isUserPassivelyLoggedOut()
    }

    // Shows loading first; pair first is the Post used for analytics and startLive, pair second is
    // the stream given to the player or receiver.
    private fun requestLiveStream() {
        showLoadingScreen()
        val disposable =
            liveStreamPresenter.loadLiveStream(AppClass.getConfig(), isDrmLivestream, feedsViewModel)
                .subscribe({
                    // Set before showScreenState(0) below so showLiveState does not request the
                    // stream again.
                    isPlayingLive = true
                    with(ChromeCastController.get()) {
                        if (isConnected) {
                            // The receiver always gets the plain livestream key, and the screen
                            // stays on loading until a cast Play or Pause event moves it on.
                            startLive(
                                it.second,
                                it.first,
                                AppClass.getConfig()!!.app?.appKeys?.livestream
                            )
                            showLoadingScreen()
                        } else {
                            // Must run before binding, because its listener is given to the view
                            // and cast to VideoAnalyticsListener for the service player.
                            setupAnalytics(it.first)
                            bindPlaybackServiceIfNeeded {
                                live_video_player_view?.apply {
                                    setVideoAnalytics(liveStreamAnalytics)
                                }
                                val liveStreamPlayer = playbackService?.getLiveStreamPlayer(
                                    it.second,
                                    liveStreamAnalytics as VideoAnalyticsListener
                                )
                                live_video_player_view?.playbackController?.initPlayback(
                                    liveStreamPlayer,
                                    isTempPassEnded()
                                )
                                live_video_player_view?.bindPlayerWithView(liveStreamPlayer)
                            }
                            showScreenState(0)
                        }
                    }
                }, {
                    // The throwable's message is shown by default; an AmcThrowable with a dialog
                    // builder shows that dialog instead and leaves a single space so the overlay
                    // text stays blank.
                    errorMessage = it.message
                    if (it is AmcThrowable) {
                        it.alertDialogBuilder?.let { builder ->
                            builder.createDialog(requireContext()).create().show()
                            errorMessage = " "
                        }
                    }
                    showScreenState(1, errorMessage, isPlayingLive)
                })
        addDisposable(disposable)
    }

    // baseActivity must be a FragmentActivity and the controller must return a session, or this
    // throws. The session's error messages stop the player and show state 1 with that message.
    private fun setupAnalytics(post: Post) {
        liveStreamAnalytics = AppClass.get().getAnalyticsController()?.startLiveStreamPlaybackSession(
            (baseActivity as FragmentActivity),
            post
        )
        liveStreamAnalytics!!.apply {
            setErrorMessageConsumer(
                Consumer<String> {
                    live_video_player_view?.stop()
                    showScreenState(1, it, isPlayingLive)
                })
        }
    }

    // The URL is stored even when null, so later states reuse the last value; the image loads only
    // when the URL is non-null and the fragment has a context, and is made visible first if it was
    // gone.
    fun setBackgroundImage(thumbUrl: String?) {
        backgroundImageUrl = thumbUrl
        thumbUrl?.also {
            if (context != null) {
                background_image.apply {
                    if (visibility == View.GONE) visibility = View.VISIBLE
                    loadImage(thumbUrl, 5)
                }
            }
        }
    }

    // Tablets force an orientation change only from portrait, then show cast buttons in landscape
    // when not yet full screen and hide them otherwise; phones always force the change. Each
    // forced change sets the pending flag, and the parent is told in every case.
    override fun onFullScreenIconClicked(imageView: ImageView, videoAnalyticsEventListener: VideoAnalyticsListener?) {
        if (MobileAppClass.isTablet()) {
            if (orientationManager?.isPortrait!!) {
                orientationManager?.forceOrientationChange(videoAnalyticsEventListener)
                fullScreenChangePending = true
            }
            if (orientationManager!!.isLandscape) {
                if (!PlaybackFullScreenHelper.get().isFullScreen) {
                    showCastButtons()
                } else {
                    hideCastButtons()
                }
            } else {
                hideCastButtons()
            }
        } else {
            orientationManager?.forceOrientationChange(videoAnalyticsEventListener)
            fullScreenChangePending = true
        }
        if (fullScreenListener != null)
            fullScreenListener?.onToggleFullScreen()
    }

    // Returns null when the player view is absent.
    fun updateFullScreenIconState(): Unit? = live_video_player_view?.let {
        it.setFullScreenIconState(PlaybackFullScreenHelper.get().isFullScreen)
    }

    // Clears the playing flag and loads the stream again from the start.
    override fun onBehindLiveWindow() {
        isPlayingLive = false
        requestLiveStream()
    }

    // Receives cast events through the bus registration made in onCreate.
    @Subscribe
    fun getMessage(event: ChromecastEvent) {
        when (event.eventType) {
            // The device player is stopped before the stream is reloaded so it is not playing
            // alongside the receiver.
            ChromecastEventType.Connected -> {
                Logger.d("BusProvider", "Connected")
                stopPlaybackIfPlaying()
                onCastStateChanged()
            }
            // With the session gone, the same path as Connected now reloads for the device, or
            // shows the sign-in or temp pass screen.
            ChromecastEventType.OnSessionended -> {
                Logger.d("BusProvider", "OnSessionended")
                isPlayingLive = false
                onCastStateChanged()
            }
            ChromecastEventType.ContentStarted -> {
                Logger.d("BusProvider", "ContentStarted")
                baseActivity?.configureChromeCastMiniControllers()
            }
            ChromecastEventType.Error -> {
                Logger.d("BusProvider", "Error")
                showScreenState(6)
            }
            // Acts only for live content and only when state 4 is not already shown; an ended temp
            // pass takes precedence.
            ChromecastEventType.Play -> {
                Logger.d("BusProvider", "Play")
                if (uiState != 4) {
                    ChromeCastController.get().apply {
                        if (isLive) {
                            if (isTempPassEnded()) {
                                showScreenState(8)
                            } else {
                                showScreenState(4)
                            }
                        }
                    }
                }
            }
            // For live content shows the paused cast screen, unless temp pass has ended.
            ChromecastEventType.Pause -> {
                Logger.d("BusProvider", "Pause")
                ChromeCastController.get().apply {
                    if (isLive) {
                        if (isTempPassEnded()) {
                            showScreenState(8)
                        } else {
                            showScreenState(5)
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    private fun stopPlaybackIfPlaying() {
        if (isPlayingLive) {
            live_video_player_view?.stop()
            isPlayingLive = false
        }
    }

    // An authenticated user gets a new stream, routed to the receiver or device by
    // requestLiveStream; others see the temp pass ended or sign-in screen.
    private fun onCastStateChanged() {
        if (isAuthenticated()) requestLiveStream()
        else resolvePlaybackState()
    }

    private fun resolvePlaybackState() {
        if (isTempPassEnded()) {
            showTempPassEndedState()
        } else {
            showSignInState()
        }
    }

    private fun isAuthenticated() = isSignedIn() || isTempPassGranted()

    // A granted or ended temp pass only counts while temp pass is allowed.
    private fun isTempPassGranted(): Boolean {
        if (TempPassManager.isTempPassAllowed() &&
            TempPassManager.get().currentState == TempPassManager.State.GRANTED) return true
        return false
    }

    fun isTempPassEnded(): Boolean {
        if (TempPassManager.isTempPassAllowed() && TempPassManager.get().currentState == TempPassManager.State.ENDED) return true
        return false
    }

    // Both cast buttons are updated before the controller recomputes which cast buttons are
    // visible.
    private fun hideCastButtons() {
        cast_to_device!!.setShouldShowButtonHere(false)
        casting_cast_to_device!!.setShouldShowButtonHere(false)
        ChromeCastController.get().invalidateButtonsVisibility(context)
    }

    private fun showCastButtons() {
        cast_to_device!!.setShouldShowButtonHere(true)
        casting_cast_to_device!!.setShouldShowButtonHere(true)
        ChromeCastController.get().invalidateButtonsVisibility(context)
    }

    private val liveStreamPresenter: LiveStreamPresenter by liveStreamPresenterLazy

    // Unpauses the temp pass timers, then subscribes to both subjects on the main thread because
    // the consumers change views; onPause clears these subscriptions and this runs again on each
    // onResume.
    private fun subscribeTempPass() {
        TempPassManager.get().setPauseTimers(false)
        disposables.add(
            TempPassManager.get().tempPassAccessSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(tempPassStateConsumer())
        )
        disposables.add(
            TempPassManager.get().tempPassProgressSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(tempPassProgressConsumer())
        )
    }

    // Restarts the temp pass when allowed; the result arrives later through tempPassStateConsumer,
    // which requests the stream, shows sign-in or shows the ended screen.
    private fun startTempPassFlow() {
        if (isTempPassAllowed()) {
            showLoadingScreen()
            TempPassManager.get().release(false)
            TempPassManager.get().initTempPass()
        } else {
            showSignInState()
        }
    }

    private fun isTempPassAllowed(): Boolean {
        return TempPassManager.isTempPassAllowed()
    }

    // States other than GRANTED, FAILED and ENDED are ignored.
    private fun tempPassStateConsumer(): Consumer<TempPassManager.State> {
        return Consumer {
            when (it) {
                TempPassManager.State.GRANTED -> onTempPassGranted()
                TempPassManager.State.FAILED -> onTempPassFailed()
                TempPassManager.State.ENDED -> onTempPassEnded()
                else -> Unit
            }
        }
    }

    private fun onTempPassGranted() {
        requestLiveStream()
    }

    // Shows sign-in, marks temp pass inactive on the player and records a play button event for
    // selectedPost.
    private fun onTempPassFailed() {
        showSignInState()
        live_video_player_view?.setTempPassActive(false)
        AnalyticsManager.sendEvent(VideoPlayButton(selectedPost))
    }

    private fun onTempPassEnded() {
        if (TempPassManager.isTempPassAllowed()) showScreenState(8)
    }

    // Pair first is passed as the position and second as the remaining time.
    private fun tempPassProgressConsumer(): Consumer<Pair<Long, Long>> {
        return Consumer { pair -> updateTempPassProgress(pair.first, pair.second) }
    }

    // Progress goes to the player and, only while casting, to the cast countdown.
    private fun updateTempPassProgress(position: Long, remaining: Long) {
        if (TempPassManager.isTempPassAllowed()) {
            updatePlayerTempPassProgress(position, remaining)
            updateCastTempPassProgress(position, remaining)
        }
    }

    private fun updatePlayerTempPassProgress(position: Long, remaining: Long) {
        live_video_player_view?.updateTempPassProgress(position, remaining)
    }

    private fun updateCastTempPassProgress(position: Long, remaining: Long) {
        cast_temp_pass_countdown?.apply {
            if (ChromeCastController.get().isConnected) setProgress(position, remaining)
        }
    }

    // Temp pass counts as active only in the GRANTED state, for both the player and the cast
    // controls.
    private fun updateTempPassActive() {
        val tempPassActive = TempPassManager.get().currentState == TempPassManager.State.GRANTED
        live_video_player_view?.setTempPassActive(tempPassActive)
        cast_live_controls?.setTempPassActive(tempPassActive)
    }

    // Checks only AdobeHelper.isSignedIn, so a passively logged-out user with temp pass ended on
    // screen 8 still matches.
    private fun runIfTempPassEndedAndSignedOut(function: () -> Unit) {
        TempPassManager.get()
        if (isTempPassEnded() && !AdobeHelper.isSignedIn() && uiState == 8) {
            function()
        }
    }

    // Request codes for started activities; only CODE_SIGN_IN_INFO is checked in onActivityResult.
    companion object {
        private const val CODE_SIGN_IN_INFO: Int = 64
        private const val CODE_SIGN_IN: Int = 42
    }

    override fun onDestroyView() {
        // The instance is retained across rotation, so the player is kept then; otherwise it is
        // released while the view still exists.
        if (activity?.isChangingConfigurations != true) live_video_player_view?.release()
        super.onDestroyView()
    }
}
