/*
 * Declares the callback that extras rows use to report which post was tapped.
 */
package com.meltanix.mobile.ui.screens.extras

import com.dravetec.core.model.amcn.feeds.schema.Post

interface ExtraItemClickListener {
    fun onExtraItemClick(post: Post)
}
