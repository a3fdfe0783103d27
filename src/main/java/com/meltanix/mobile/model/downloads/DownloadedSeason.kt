/*
 * Holds a downloaded season's summary: pid, show and season names, URL, episode count, content
 * size and post, all nullable and serializable.
 */
package com.meltanix.mobile.model.downloads

import com.dravetec.core.model.amcn.feeds.schema.Post
import java.io.Serializable

data class DownloadedSeason(var pid: String? = null,
                          var showName: String? = null,
                          var season: String? = null,
                          var url: String? = null,
                          var episodesCount: Int? = null,
                          var contentSize: Long? = null,
                          var post: Post? = null): Serializable
