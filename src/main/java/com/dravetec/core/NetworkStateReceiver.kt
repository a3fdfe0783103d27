/*
 * Broadcast receiver that logs each received action and hands the context to ConnectionTypeUtils
 * for connection handling.
 */
package com.dravetec.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dravetec.core.utils.ConnectionTypeUtils
import com.dravetec.core.utils.Logger

/**
 * Network state receiver
 */
class NetworkStateReceiver : BroadcastReceiver() {

    private val TAG = "NetworkStateReceiver"

    override fun onReceive(context: Context, intent: Intent?) {
        // The intent may be null, so its action is read with a safe call and logs as null then.
        Logger.d(TAG, ":onReceive, action = ${intent?.action}")
        ConnectionTypeUtils.handleEvent(context)
    }
}
