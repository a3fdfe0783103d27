/*
 * Holds one media file from a platform response, filled by Gson from plfile$-prefixed JSON keys,
 * with a cleaned URL and an image check derived from that URL.
 */
package com.dravetec.core.model.theplatform.schema

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MediaContentItem(
    @SerializedName("plfile\$audioChannels")
    val audioChannels: Int?,
    @SerializedName("plfile\$audioSampleRate")
    val audioSampleRate: Int?,
    @SerializedName("plfile\$bitrate")
    val bitrate: Int?,
    @SerializedName("plfile\$contentType")
    val contentType: String?,
    @SerializedName("plfile\$duration")
    val duration: Float?,
    @SerializedName("plfile\$expression")
    val expression: String?,
    @SerializedName("plfile\$fileSize")
    val fileSize: Long?,
    @SerializedName("plfile\$frameRate")
    val frameRate: Float?,
    @SerializedName("plfile\$format")
    val format: String?,
    @SerializedName("plfile\$height")
    val height: Int?,
    @SerializedName("plfile\$isDefault")
    val isDefault: Boolean?,
    @SerializedName("plfile\$language")
    val language: String?,
    @SerializedName("plfile\$sourceTime")
    val sourceTime: Float?,
    @SerializedName("plfile\$url")
    private val _url: String?,
    @SerializedName("plfile\$width")
    val width: Int?,
    @SerializedName("plfile\$protectionScheme")
    val protectionScheme: String?,
    @SerializedName("plfile\$releases")
    val releases: List<PlFileRelease>?
) : Serializable {
    val url: String?
        get() = _url?.replace("{ssl:s}", "")

    /**
     * Case-sensitive suffix check on the cleaned url; it is false when url is null or ends in
     * ".JPG" or ".png".
     */
    val isImage: Boolean
        get() = url?.endsWith(".jpg") == true || url?.endsWith(".jpeg") == true


    /**
     * A release linked to this file, keeping only its pid.
     */
    data class PlFileRelease(
        @SerializedName("plrelease\$pid")
        val pid: String?
    ) : Serializable
}
