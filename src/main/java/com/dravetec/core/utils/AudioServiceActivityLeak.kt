package com.dravetec.core.utils

import android.content.Context
import android.content.ContextWrapper

/**
 * Context wrapper that serves the audio service from the application context
 * instead of the wrapped context.
 */
class AudioServiceActivityLeak private constructor(context: Context) : ContextWrapper(context) {
    companion object {
        /**
         * Each call returns a new wrapper around the given context; nothing is cached.
         */
        fun preventLeakOf(base: Context): ContextWrapper {
            return AudioServiceActivityLeak(base)
        }
    }

    /**
     * Only the audio service comes from the application context, so the audio manager never holds
     * the wrapped context; every other service still resolves through it.
     */
    override fun getSystemService(name: String): Any? {
        return when {
            Context.AUDIO_SERVICE == name -> applicationContext.getSystemService(name)
            else -> super.getSystemService(name)
        }
    }
}
