/*
 * Holds one row of the mobile home list, which is either a featured post or a swim lane pairing a
 * manifest module with its posts; the type codes are layout resource ids.
 */
package com.meltanix.mobile.ui.screens.home

import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.utils.MutablePair

data class FeaturedListItem(
        val type: Int,
        val featuredItem: Post?,
        val swimLaneItems: MutablePair<Manifest.Module, List<Post>>?) {
    companion object {
        @JvmField
        val TYPE_FEATURED_SHOW = R.layout.item_mobile_featured
        @JvmField
        val TYPE_SWIM_LANE = R.layout.item_mobile_home_swim_lane
    }
}
