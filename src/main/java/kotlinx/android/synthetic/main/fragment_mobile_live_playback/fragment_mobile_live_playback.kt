// What the Kotlin Android Extensions compiler plugin generated for layout fragment_mobile_live_playback, which Kotlin 2 no longer has:
// one property per view id on a Fragment, looked up in its view (null when there is no view, as before).
package kotlinx.android.synthetic.main.fragment_mobile_live_playback

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.ChromeCastButton
import com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui.windowedcontrols.CastWindowedTempPassEndedState
import com.meltanix.mobile.ui.basecomponents.playback.TempPassCountdownView
import com.meltanix.mobile.ui.screens.live.stream.MobileLiveVideoPlayer
import com.meltanix.mobile.ui.screens.live.stream.controls.CastLiveControls

/**
 * Every property here searches the current view on each read and is null while the fragment has no
 * view. An id bound to a different class in the layout throws ClassCastException on read.
 */
val Fragment.live_video_player_view get() = MobileLiveVideoPlayer::class.java.cast(view?.findViewById(R.id.live_video_player_view))
val Fragment.screenStatesView get() = ViewFlipper::class.java.cast(view?.findViewById(R.id.screenStatesView))
val Fragment.overlay get() = FrameLayout::class.java.cast(view?.findViewById(R.id.overlay))
val Fragment.screen_loading_indicator get() = ProgressBar::class.java.cast(view?.findViewById(R.id.screen_loading_indicator))
val Fragment.tv_message get() = TextView::class.java.cast(view?.findViewById(R.id.tv_message))
val Fragment.iv_play_icon get() = ImageView::class.java.cast(view?.findViewById(R.id.iv_play_icon))
val Fragment.iv_cast_captions get() = ImageView::class.java.cast(view?.findViewById(R.id.iv_cast_captions))
val Fragment.background_image get() = ImageView::class.java.cast(view?.findViewById(R.id.background_image))
val Fragment.cast_live_controls get() = CastLiveControls::class.java.cast(view?.findViewById(R.id.cast_live_controls))
val Fragment.cast_temp_pass_countdown get() = TempPassCountdownView::class.java.cast(view?.findViewById(R.id.cast_temp_pass_countdown))
val Fragment.cast_temppass_ended_state get() = CastWindowedTempPassEndedState::class.java.cast(view?.findViewById(R.id.cast_temppass_ended_state))
/**
 * cast_to_device and casting_cast_to_device are two separate ChromeCastButton views. Updating one
 * leaves the other as it was.
 */
val Fragment.cast_to_device get() = ChromeCastButton::class.java.cast(view?.findViewById(R.id.cast_to_device))
val Fragment.casting_cast_to_device get() = ChromeCastButton::class.java.cast(view?.findViewById(R.id.casting_cast_to_device))
/**
 * The plain and cast_ text views come in pairs under different ids. Each one must be set on its
 * own.
 */
val Fragment.sign_in_info get() = TextView::class.java.cast(view?.findViewById(R.id.sign_in_info))
val Fragment.cast_sign_in_info get() = TextView::class.java.cast(view?.findViewById(R.id.cast_sign_in_info))
val Fragment.temp_pass_ended_sign_in get() = TextView::class.java.cast(view?.findViewById(R.id.temp_pass_ended_sign_in))
val Fragment.temp_pass_ended_sign_in_info get() = TextView::class.java.cast(view?.findViewById(R.id.temp_pass_ended_sign_in_info))
val Fragment.temp_pass_ended_exit_full_screen get() = ImageView::class.java.cast(view?.findViewById(R.id.temp_pass_ended_exit_full_screen))
val Fragment.cast_temp_pass_ended_sign_in get() = TextView::class.java.cast(view?.findViewById(R.id.cast_temp_pass_ended_sign_in))
val Fragment.cast_temp_pass_ended_sign_in_info get() = TextView::class.java.cast(view?.findViewById(R.id.cast_temp_pass_ended_sign_in_info))
val Fragment.cast_temp_pass_ended_exit_full_screen get() = ImageView::class.java.cast(view?.findViewById(R.id.cast_temp_pass_ended_exit_full_screen))
