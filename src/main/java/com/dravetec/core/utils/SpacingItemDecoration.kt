package com.dravetec.core.utils

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every item the same fixed offsets in pixels on all four sides, whatever its position.
 * bottomSpace has no default, so callers must always pass it.
 */
class SpacingItemDecoration(private val topSpace: Int = 0,
                            private val rightSpace: Int = 0,
                            private val leftSpace: Int = 0,
                            private val bottomSpace: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        outRect.top = topSpace
        outRect.left = leftSpace
        outRect.right = rightSpace
        outRect.bottom = bottomSpace
    }
}
