/*
 * Source-only annotation whose companion holds the two string values that mark how video playback
 * ended.
 */
package com.dravetec.core.analytics

@Retention(AnnotationRetention.SOURCE)
annotation class VideoEndType {
    companion object {
        const val VIDEO_END = "video_end"
        const val VIDEO_EXIT = "video_exit"
    }
}
