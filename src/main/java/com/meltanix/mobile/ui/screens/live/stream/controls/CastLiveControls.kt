/*
 * Casting overlay for live playback. On construction it inflates the cast layout into itself and
 * hooks the layout's cast button up to the shared ChromeCastController. Callers then toggle the
 * temp-pass countdown through setTempPassActive.
 */
package com.meltanix.mobile.ui.screens.live.stream.controls

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dravetec.core.ui.videoplayer.Controls
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.ChromeCastButton
import com.meltanix.mobile.ui.basecomponents.chromecast.ChromeCastController
import com.meltanix.mobile.ui.basecomponents.playback.TempPassCountdownView

/**
 * A class that show the required controls while casting
 */
class CastLiveControls : Controls {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  /**
   * Runs for whichever constructor is used, so all three paths inflate the layout and set up the
   * button.
   */
  init {
    setupCastButton()
  }

  private fun setupCastButton() {
    inflate(context, R.layout.layout_cast_live_state, this)

    // The safe call skips route-button setup when the layout has no view with this id.
    findViewById<ChromeCastButton>(R.id.casting_cast_to_device)?.let { castButton ->
      ChromeCastController.get().setupMediaRouteButton(context, castButton)
    }
  }

  fun setTempPassActive(showTimer: Boolean) {
    val countDown: TempPassCountdownView = findViewById(R.id.cast_temp_pass_countdown)
    countDown.visibility = if(showTimer) {View.VISIBLE} else {View.GONE}
  }
}
