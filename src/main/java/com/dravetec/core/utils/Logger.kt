package com.dravetec.core.utils

import android.util.Log

/**
 * The app's log: each call goes to android.util.Log under the given tag.
 */
object Logger {

    @JvmStatic
    @JvmOverloads
    fun d(tag: String?, message: String?, throwable: Throwable? = null) {
        // message.toString() turns a null message into the text "null", so Log is never given a
        // null message; a null throwable logs no stack trace.
        Log.d(tag, message.toString(), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun i(tag: String?, message: String?, throwable: Throwable? = null) {
        Log.i(tag, message.toString(), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, message: String?, throwable: Throwable? = null) {
        Log.w(tag, message.toString(), throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, message: String?, throwable: Throwable? = null) {
        Log.e(tag, message.toString(), throwable)
    }
}
