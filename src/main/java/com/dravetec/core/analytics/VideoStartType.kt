/*
 * Lists the ways video playback can start, each with the string in startTypeName. VOICE_COMMAND
 * uses an underscore while the other values use hyphens.
 */
package com.dravetec.core.analytics

enum class VideoStartType(val startTypeName: String) {
    CONTINUE_WATCHING("continue-watching"),
    RESTART("restart"),
    TEMP_PASS_RESUME("temp-pass-resume"),
    UNIVERSAL_SEARCH("universal-search"),
    GLOBAL_SEARCH("global-search"),
    NONE("none"),
    VOICE_COMMAND("voice_command"),
}
