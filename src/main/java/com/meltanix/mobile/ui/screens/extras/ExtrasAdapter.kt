/*
 * Builds the vertical list of extras rows, one per ExtrasRowWrapper. Each row has a title and a
 * horizontal RecyclerView whose items come from a nested ExtraRowAdapter. The layout key and the
 * click listener are passed unchanged to every nested adapter.
 */
package com.meltanix.mobile.ui.screens.extras

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravetec.core.ui.fonts.CustomTextView
import com.meltanix.mobile.R

class ExtrasAdapter(
    private val rowsData: List<ExtrasRowWrapper>,
    val layoutKey: String?,
    private val clickListener: ExtraItemClickListener?
    ) : RecyclerView.Adapter<ExtrasAdapter.ExtrasListsViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtrasListsViewHolder {

        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_mobile_extra_row, parent, false)
        return ExtrasListsViewHolder(itemView)

    }

    override fun getItemCount(): Int {
        return rowsData.size
    }

    override fun onBindViewHolder(holder: ExtrasListsViewHolder, position: Int) {

        val ctx = holder.itemView.context
        val item = rowsData[position]

        // A row position below 1 marks the season-wide group. For example, 0 shows the season
        // extras title, while 3 fills the episode pattern with "3".
        if( item.rowLinePosition < 1 ){

            holder.rowTitle.text = ctx.getString(R.string.title_season_extras)

        } else {

            holder.rowTitle.text =
                ctx.getString(R.string.episode_pattern, "${item.rowLinePosition}")

        }

        // A fresh inner adapter is built on every bind, because a recycled holder may have shown
        // another row's posts.
        val episodesAdapter = ExtraRowAdapter( item.data, layoutKey, clickListener )
        holder.rvHorizontalList.adapter = episodesAdapter

    }

    class ExtrasListsViewHolder(view: View): RecyclerView.ViewHolder(view){

        val rowTitle: CustomTextView = view.findViewById(R.id.rowTitle)
        val rvHorizontalList: RecyclerView = view.findViewById(R.id.rvHorizontalList)

    }

}
