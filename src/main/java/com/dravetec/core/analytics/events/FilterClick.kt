/*
 * Show-page filter click whose label is prefixed by the chosen filter item.
 */
package com.dravetec.core.analytics.events

import com.dravetec.core.model.amcn.feeds.schema.Post

class FilterClick(
    private val mFilterItem: String?,
    selectedPost: Post?
) : BaseAnalyticsEvent(
    Category.show_page,
    Action.click,
    Label.FILTER,
    selectedPost
) {
    /**
     * Builds "<item>_<base label>"; a null item is rendered as the text null by the string
     * template.
     */
    override fun getLabel() = "${mFilterItem}_${super.getLabel()}"
}
