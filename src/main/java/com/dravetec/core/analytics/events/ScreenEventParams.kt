package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.getValueOrDefault
import com.dravetec.core.extensions.getRelativeUrl
import com.dravetec.core.model.amcn.feeds.schema.Post

/**
 * Screen parameters built from a feed Post. The post may be null, in which case every attribute
 * falls back to getValueOrDefault's default.
 */
class ScreenEventParams(screenName: String, private val post: Post?, manifestType: String?) : BaseScreenEvent(screenName, manifestType,null) {

    override fun getPermalinkRelative(): String {
        return post.getRelativeUrl(manifestType)
    }

    override fun getShowEventAttributes(): Map<String, String> {
        val map = HashMap<String, String>()
        // Each key is always present in the map, even when the post or its meta is null.
        map["episode_number"] = getValueOrDefault(post?.meta?.amcnFieldRelationEpisodeNumber)
        map["season_number"] = getValueOrDefault(post?.meta?.amcnFieldRelationSeasonNumber)
        map["show"] = getValueOrDefault(post?.meta?.amcnFieldRelationShowName)
        map["season"] = getValueOrDefault(post?.meta?.amcnFieldRelationSeasonName)
        map["episode_name"] = getValueOrDefault(post?.meta?.amcnFieldRelationEpisodeName)
        map["video_title"] = getValueOrDefault(post?.meta?.amcnFieldPostTitle)
        return map
    }


}
