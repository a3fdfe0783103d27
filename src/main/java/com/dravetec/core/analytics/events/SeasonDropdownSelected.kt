/*
 * A show_page event for the season dropdown whose action is not fixed but computed from the
 * selected post's season name.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.extensions.toSnakeCase
import com.dravetec.core.model.amcn.feeds.schema.Post

class SeasonDropdownSelected(post: Post?) : BaseAnalyticsEvent(
        Category.show_page,
        null,
        Label.SEASON_DROPDOWN,
        post
) {
    /**
     * The base gets null for the action, and this override supplies it. toSnakeCase is called on a
     * nullable chain, so it must accept null when there is no post, meta or season name.
     */
    override fun getAction(): String? {
        return mSelectedPost?.meta?.amcnFieldRelationSeasonName.toSnakeCase()
    }
}
