/*
 * Holds a downloaded episode's post, layout name, and content and expected sizes, all nullable and
 * Java-serializable.
 */
package com.meltanix.mobile.model.downloads

import com.dravetec.core.model.amcn.feeds.schema.Post
import java.io.Serializable

data class DownloadedEpisode(
    var post: Post? = null,
    var displayLayout: String? = null,
    var contentSize: Long? = null,
    var expectedSize :Long? = null) : Serializable
