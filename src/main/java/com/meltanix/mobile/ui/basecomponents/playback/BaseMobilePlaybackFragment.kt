/*
 * Binds the fragment to PlaybackService on demand and holds callers' work until the binding
 * arrives. bindPlaybackServiceIfNeeded either runs the callback at once or queues it and then
 * starts and binds the service. onServiceConnected stores the service and drains the queue. The
 * screen stays on from onResume to onPause, detachPlayer runs on every pause, and the binding is
 * released in onStop.
 */
package com.meltanix.mobile.ui.basecomponents.playback

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.WindowManager
import com.dravetec.core.utils.Logger
import com.meltanix.mobile.playback.PlaybackService
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment
import java.util.LinkedList
import java.util.Queue

abstract class BaseMobilePlaybackFragment : BaseMobileFragment() {

    var playbackService: PlaybackService? = null

    private val pendingBindCallbacks: Queue<() -> Unit> = LinkedList()

    /**
     * Runs callbacks in the order they were added, then empties the queue, so each one fires once
     * per connection.
     */
    private fun runPendingBindCallbacks() {
        pendingBindCallbacks.forEach { it() }
        pendingBindCallbacks.clear()
    }

    /**
     * Each call made before the connection arrives queues its callback and requests start and bind
     * again. Flags of 0 omit BIND_AUTO_CREATE, so the startService call is what makes the service
     * exist for the bind.
     */
    fun bindPlaybackServiceIfNeeded(onBind: () -> Unit) {
        if (playbackService == null) {
            pendingBindCallbacks.add(onBind)
            val serviceIntent = Intent(this@BaseMobilePlaybackFragment.context, PlaybackService::class.java)
            this@BaseMobilePlaybackFragment.context?.startService(serviceIntent)
            this@BaseMobilePlaybackFragment.context?.bindService(serviceIntent, serviceConnection, 0)
        } else {
            onBind()
        }
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(componentName: ComponentName?) {
            this@BaseMobilePlaybackFragment.playbackService = null
        }

        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            // Only a LocalBinder exposes the in-process service; with any other binder the service
            // stays null and queued callbacks keep waiting.
            if (iBinder is PlaybackService.LocalBinder) {
                Logger.d(screenTag, "Playback Service bound")
                this@BaseMobilePlaybackFragment.playbackService = iBinder.getService()
                runPendingBindCallbacks()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        baseActivity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()

        baseActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        detachPlayer()
    }

    override fun onStop() {
        super.onStop()
        // Unbinds only after a connection has delivered the service.
        if (playbackService != null) {
            playbackService = null
            context?.unbindService(serviceConnection)
        }
    }

    abstract fun detachPlayer()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
