/*
 * Int constants for the states of the live-stream controls. The @IntDef annotation lets lint flag
 * Int values other than these nine where it is applied.
 */
package com.meltanix.mobile.ui.screens.live.stream.controls

import androidx.annotation.IntDef

@IntDef(value = [UIState.PLAYBACK, UIState.ERROR,
  UIState.NEED_AUTH,
  UIState.LOADING, UIState.CASTING, UIState.CASTING_PAUSED, UIState.CASTING_ERROR, UIState.READY_TO_CAST,
  UIState.TEMP_PASS_ENDED])
annotation class UIState {
  companion object {
    const val PLAYBACK = 0
    const val ERROR = 1
    const val NEED_AUTH = 2
    const val LOADING = 3
    const val CASTING = 4
    const val CASTING_PAUSED = 5
    const val CASTING_ERROR = 6
    const val READY_TO_CAST = 7

    const val TEMP_PASS_ENDED = 8
  }
}
