/*
 * Contract for showing auto-advance controls and for handling the choice of the next item,
 * together with its analytics event type.
 */
package com.meltanix.mobile.ui.basecomponents.playback

import com.dravetec.core.analytics.listeners.VideoAnalyticsListener

interface MobileAutoAdvanceListener {
    fun showAutoAdvanceControls()
    fun onAutoAdvanceSelected(nextScreenReference: Long, eventType: VideoAnalyticsListener.AutoAdvanceEventType)
}
