/*
 * RecyclerView adapter that shows movie posts and narrows them by genre. setData replaces both the
 * full list and the shown list. The filter reads the full list, and publishResults swaps in the
 * matching subset and redraws. Clicks from each holder are forwarded to movieClicked.
 */
package com.meltanix.mobile.ui.screens.movies

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.auth.AuthEntitlements
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.utils.MobileUtils
import java.util.Locale

/**
 * Adapter for the movies list; its filter narrows the movies down by genre.
 */
open class MoviesMobileAdapter(
  context: Context?,
  val userState: AuthEntitlements,
  val genreAll: String,
  val genreOther: String,
  val movieClicked: (Post) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

  private var layoutKey: String? = null
  /**
   * originalData is the unfiltered source for filtering, while filteredData is what adapter
   * positions and getItemCount index into.
   */
  private var originalData: List<Post> = ArrayList<Post>()
  private var filteredData: List<Post> = ArrayList<Post>()

  private val screenQualifier = MobileUtils.getScreenQualifier(context)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val itemView = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_mobile_movie, parent, false)
    // layoutKey is passed in when the holder is created, so a later setLayoutKey call only affects
    // holders created after it.
    return MovieViewHolder(itemView, layoutKey, screenQualifier)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as MovieViewHolder).bind(
        filteredData[position],
        userState,
        object : MovieViewHolder.MovieClickListener {
      override fun onMovieClicked(post: Post) {
        movieClicked(post)
      }
    })
  }

  override fun getItemCount(): Int = filteredData.size

  fun setData(movies: List<Post>) {
    originalData = movies
    this.filteredData = movies
    notifyDataSetChanged()
  }

  fun setLayoutKey(layoutKey: String?) {
    this.layoutKey = layoutKey
  }

  override fun getFilter(): Filter {
    return object : Filter() {

      override fun performFiltering(constraint: CharSequence): FilterResults {
        var filtered: List<Post> = ArrayList<Post>()
        val category = constraint.toString().lowercase(Locale.getDefault())
        // Any casing of genreAll returns originalData itself, with no copy and no matching per
        // post.
        if (category.equals(genreAll, true)) {
          filtered = originalData
        } else {
          for (movie in originalData) {
            val genre = movie.meta?.amcnFieldVideoGenre
            // With genreOther set to "Other", the constraint "other" keeps posts whose genre is
            // "Other" as well as posts whose genre is null or empty.
            if (category.equals(genre, true) ||
              (category.equals(genreOther, true) && (genre == null || genre.isEmpty()))) {
              (filtered as ArrayList<Post>).add(movie)
            }
          }
        }

        val results = FilterResults()
        results.values = filtered
        results.count = filtered.size
        return results
      }

      override fun publishResults(constraint: CharSequence, results: FilterResults) {
        // Filter calls this on the main thread after performFiltering has finished on a worker
        // thread, so it is safe to notify the adapter here.
        filteredData = results.values as ArrayList<Post>
        notifyDataSetChanged()
      }
    }
  }
}
