/*
 * Builds and posts a media-style playback notification whose buttons start PlaybackService with a
 * "playback_service_action" extra of pause, play, rewind, forward or dismiss. The title, text and
 * large icon are mutable fields that are read only when a notification is built, so set them
 * before calling updateNotification. Posting and removal both use notification id 1, so each post
 * replaces the previous one. loadLargeIcon fetches a bitmap asynchronously and reposts once it
 * arrives. On Android O and later, initChannel has to run before posting so that CHANNEL_ID
 * exists.
 */
package com.meltanix.mobile.playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.meltanix.mobile.R
import com.meltanix.mobile.ui.screens.content_detail.ContentDetailMobileActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class NotificationHelper(val context: Context) {
    val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)

    var contentTitle: String = ""
    var contentText: String = ""
    /**
     * A 1x1 bitmap, so setLargeIcon has a non-null value until loadLargeIcon delivers a real one.
     */
    var largeIconBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    fun createNotification(playingState: Boolean): Notification {
        // Fires when the user swipes the notification away. FLAG_CANCEL_CURRENT replaces any
        // earlier PendingIntent with the same request code.
        val onDismiss = PendingIntent.getService(
                context,
                DISMISS_REQUEST_CODE,
                Intent(context, PlaybackService::class.java).putExtra("playback_service_action", "action_dismiss"),
                PendingIntent.FLAG_CANCEL_CURRENT
        )
        // Play and pause share PLAY_PAUSE_REQUEST_CODE, so only one of them exists at a time. The
        // middle slot shows pause while playing and play otherwise.
        val playPauseAction = if (playingState) {
            val onPauseClick = PendingIntent.getService(
                    context,
                    PLAY_PAUSE_REQUEST_CODE,
                    Intent(context, PlaybackService::class.java).putExtra("playback_service_action", "action_pause"),
                    PendingIntent.FLAG_CANCEL_CURRENT
            )
            NotificationCompat.Action(
                    R.drawable.ic_pause_black,
                    context.getString(R.string.pause_name),
                    onPauseClick
            )
        } else {
            val onPlayClick = PendingIntent.getService(
                    context,
                    PLAY_PAUSE_REQUEST_CODE,
                    Intent(context, PlaybackService::class.java).putExtra("playback_service_action", "action_play"),
                    PendingIntent.FLAG_CANCEL_CURRENT
            )
            NotificationCompat.Action(
                    R.drawable.ic_play_black,
                    context.getString(R.string.play_name),
                    onPlayClick
            )
        }
        val onRewindClick = PendingIntent.getService(
                context,
                REWIND_REQUEST_CODE,
                Intent(context, PlaybackService::class.java).putExtra("playback_service_action", "action_rewind"),
                PendingIntent.FLAG_CANCEL_CURRENT
        )
        val onForwardClick = PendingIntent.getService(
                context,
                FORWARD_REQUEST_CODE,
                Intent(context, PlaybackService::class.java).putExtra("playback_service_action", "action_forward"),
                PendingIntent.FLAG_CANCEL_CURRENT
        )

        // Tapping the notification body opens ContentDetailMobileActivity with no extras.
        val pendingIntent = PendingIntent.getActivity(
                context,
                OPEN_SCREEN_REQUEST,
                Intent(context, ContentDetailMobileActivity::class.java),
                PendingIntent.FLAG_CANCEL_CURRENT
        )
        // setOngoing(playingState) keeps the notification from being swiped away while playing, so
        // onDismiss can fire only when paused. The compact-view indexes 0, 1 and 2 follow the
        // addAction order: rewind, play/pause, forward.
        return NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(contentTitle)
                .setColorized(true)
                .setOngoing(playingState)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(onDismiss)
                .addAction(R.drawable.ic_rewind_15_black, context.getString(R.string.rewind_name), onRewindClick)
                .addAction(playPauseAction)
                .addAction(R.drawable.ic_forward_15_black, context.getString(R.string.forward_name), onForwardClick)
                .setLargeIcon(largeIconBitmap)
                .setStyle(androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
                .build()
    }

    /**
     * Uses the same id 1 as removeNotification, so this either replaces or creates the single
     * playback notification.
     */
    fun updateNotification(playingState: Boolean) {
        notificationManager.notify(
                1,
                createNotification(playingState)
        )
    }

    /**
     * Only onResourceReady is overridden, so a failed load reposts nothing and the previous bitmap
     * stays. A successful load always reposts in the playing state.
     */
    fun loadLargeIcon(url: String) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        largeIconBitmap = resource
                        updateNotification(true)
                    }
                })
    }

    fun removeNotification() {
        notificationManager.cancel(1)
    }

    /**
     * Below Android O, channels don't exist and nothing is created. IMPORTANCE_LOW shows the
     * notification without sound.
     */
    fun initChannel(channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    companion object {
        const val CHANNEL_ID = "AMC_CHANNEL_ID"

        /**
         * Each action uses a distinct request code, so its PendingIntent isn't matched to, or
         * cancelled by, another action's intent.
         */
        const val PLAY_PAUSE_REQUEST_CODE = 1
        const val REWIND_REQUEST_CODE = 2
        const val FORWARD_REQUEST_CODE = 3
        const val DISMISS_REQUEST_CODE = 4
        const val OPEN_SCREEN_REQUEST = 5
    }
}
