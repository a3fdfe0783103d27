/*
 * Pairs an episode row number, with 0 meaning season-wide extras, with that row's posts.
 */
package com.meltanix.mobile.ui.screens.extras

import com.dravetec.core.model.amcn.feeds.schema.Post

data class ExtrasRowWrapper(
    val rowLinePosition: Int,
    val data: List<Post>
)
