/*
 * Builds screen-view parameters from a feed post. It supplies a relative permalink and a map of
 * show, season and episode attributes read from the post's meta fields.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.analytics.base.getValueOrDefault
import com.dravetec.core.extensions.getRelativeUrl
import com.dravetec.core.model.amcn.feeds.schema.Post

class ScreenEventParams(screenName: String, private val post: Post?, manifestType: String?) : BaseScreenEvent(screenName, manifestType) {

    /**
     * post may be null here: getRelativeUrl must be an extension on the nullable Post type, and it
     * also takes the manifest type.
     */
    override fun getPermalinkRelative(): String {
        return post.getRelativeUrl(manifestType)
    }

    override fun getShowEventAttributes(): Map<String, String> {
        // All six keys are always present: a null post, meta or field reaches getValueOrDefault as
        // null and gets its default value.
        val map = HashMap<String, String>()
        map["episode_number"] = post?.meta?.amcnFieldRelationEpisodeNumber.getValueOrDefault()
        map["season_number"] = post?.meta?.amcnFieldRelationSeasonNumber.getValueOrDefault()
        map["show"] = post?.meta?.amcnFieldRelationShowName.getValueOrDefault()
        map["season"] = post?.meta?.amcnFieldRelationSeasonName.getValueOrDefault()
        map["episode_name"] = post?.meta?.amcnFieldRelationEpisodeName.getValueOrDefault()
        map["video_title"] = post?.meta?.amcnFieldPostTitle.getValueOrDefault()
        return map
    }


}
