/*
 * Swipe counterpart of FilterClick; the filter item is non-null here, so the label is always
 * "<item>_<base label>".
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class FilterSwipe(
    private val mFilterItem: String,
    selectedPost: Post?
) : BaseAnalyticsEvent(
    Category.show_page,
    Action.swipe,
    Label.FILTER,
    selectedPost
) {
    override fun getLabel() = "${mFilterItem}_${super.getLabel()}"
}
