/*
 * Describes a downloaded video for Gson and Java serialization; its JSON keys come from the
 * SerializedName annotations, not from the property names.
 */
package com.meltanix.mobile.model.downloads

import com.dravetec.core.model.amcn.feeds.schema.Images
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each property defaults to null, so a JSON key that is missing leaves its property null.
 */
data class DownloadedItem(
        @SerializedName("video_post")
        var post: Post? = null,
        @SerializedName("display_layout")
        var displayLayout: String? = null,
        @SerializedName("season_image")
        var images: Images? = null,
        @SerializedName("license_url")
        var licenseUrl: String? = null): Serializable
