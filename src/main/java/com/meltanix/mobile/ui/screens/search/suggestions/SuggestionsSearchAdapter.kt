/*
 * Keeps the suggested posts and a layout key, inflates one row per post, and hands both values to
 * the holder's bind. Callers feed it through setSuggestedShows, which appends, so replacing
 * results needs clear() first and then the new list.
 */
package com.meltanix.mobile.ui.screens.search.suggestions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.styling.StylingManager
import com.meltanix.mobile.R

class SuggestionsSearchAdapter(
    private val stylingManager: StylingManager,
    showItemClick: (Post) -> Unit
) : RecyclerView.Adapter<SuggestionSearchViewHolder>() {

    private val itemClickListener: (Post) -> Unit = showItemClick
    private val suggestedShows: MutableList<Post> = mutableListOf()
    /**
     * This is read on every bind. Changing it does not refresh rows already on screen, only rows
     * bound afterwards.
     */
    private var layoutKey: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionSearchViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_suggested_show, parent, false)
        return SuggestionSearchViewHolder(view, itemClickListener, stylingManager)
    }

    override fun onBindViewHolder(holder: SuggestionSearchViewHolder, position: Int) {
        // The position argument is used to index the list.
        val item = suggestedShows[position]
        holder.bind(layoutKey, item)
    }

    override fun getItemCount(): Int = suggestedShows.size

    fun setSuggestedShows(shows: List<Post>) {
        // This appends to what is already held, so two calls with three posts each leave six
        // items.
        suggestedShows.addAll(shows)
        notifyDataSetChanged()
    }

    fun setLayoutKey(layoutKey: String) {
        this.layoutKey = layoutKey
    }

    fun clear() {
        suggestedShows.clear()
        notifyDataSetChanged()
    }
}
