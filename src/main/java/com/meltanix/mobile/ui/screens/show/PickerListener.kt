/*
 * Callback that receives the post newly selected in a picker.
 */
package com.meltanix.mobile.ui.screens.show

import com.dravetec.core.model.amcn.feeds.schema.Post

interface PickerListener {
    fun onItemChanged(selectedPost: Post)
}
