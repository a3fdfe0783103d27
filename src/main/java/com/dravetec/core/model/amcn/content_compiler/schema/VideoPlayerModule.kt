/*
 * Wraps video player properties as a module tagged VIDEO_PLAYER, with the generated adapter doing
 * its JSON reading and writing.
 */
package com.dravetec.core.model.amcn.content_compiler.schema

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoPlayerModule (
        @Json(name = "properties") val properties: VideoProperties?
) : Module(ModuleType.VIDEO_PLAYER)
