/*
 * Binds one suggested show into a recycled list row: it replaces the row's click listener,
 * restyles and fills the title, and loads the wide poster image. The click lambda and styling
 * manager come from the adapter that creates the holder.
 */
package com.meltanix.mobile.ui.screens.search.suggestions

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dravetec.core.extensions.getImageWidePosterUrl
import com.dravetec.core.extensions.loadImage
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.styling.StylingManager
import com.dravetec.core.ui.fonts.CustomTextView
import com.dravetec.core.utils.Util
import com.meltanix.mobile.R

class SuggestionSearchViewHolder(itemView: View, showItemClick: (Post) -> Unit, private val stylingManager: StylingManager) : RecyclerView.ViewHolder(itemView) {
    private val itemClickListener: (Post) -> Unit = showItemClick


    fun bind(layoutKey: String, show: Post) {
        // This is set on every bind, so a recycled row reports the post it now shows rather than
        // an earlier one.
        itemView.setOnClickListener { itemClickListener.invoke(show) }
        val tvTitle = itemView.findViewById<CustomTextView>(R.id.tvTitle)
        stylingManager.applyStyle(tvTitle, "display-primary-1")
        tvTitle.text = Util.getTextValue(show, layoutKey, "slot_3")
        val ivPoster = itemView.findViewById<ImageView>(R.id.ivPoster)
        ivPoster.loadImage(show.images.getImageWidePosterUrl())
    }
}
