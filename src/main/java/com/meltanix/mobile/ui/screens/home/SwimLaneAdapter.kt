/*
 * Adapts the base swim lane list for plain lanes. Each bound row hides the continue-watching
 * options and progress, shows the play button, and sends taps on either the play button or the
 * image to showClick.
 */
package com.meltanix.mobile.ui.screens.home

import android.view.View
import com.dravetec.core.model.amcn.feeds.schema.Post

class SwimLaneAdapter(horizontalScrolling: Boolean, listener: BaseSwimLaneAdapter.ContinueWatchingClickListener) :
        BaseSwimLaneAdapter(horizontalScrolling, listener) {

    /**
     * Replaceable click handler. By default it forwards to the listener with false as the third
     * argument.
     */
    var showClick: ((Post, Int) -> Unit) = { post, position -> listener.onSwimLaneItemClicked(post, position, false) }

    override fun onBindViewHolder(holder: BaseSwimLaneAdapter.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder.continueWatchingOptions.visibility = View.GONE
        holder.watchedProgressView.visibility = View.GONE
        holder.playBtn.visibility = View.VISIBLE

        holder.playBtn.setOnClickListener {
            // The position is read when the tap happens rather than captured at bind time, so a
            // row that has moved reports where it is now. A negative value means the holder is no
            // longer bound, and the tap is ignored.
            val clickedPosition = holder.adapterPosition
            if (clickedPosition < 0) return@setOnClickListener
            val post = items[clickedPosition].post
            showClick(post, clickedPosition)
        }

        holder.episodeImage.setOnClickListener {
            val clickedPosition = holder.adapterPosition
            if (clickedPosition < 0) return@setOnClickListener
            val post = items[clickedPosition].post
            showClick(post, clickedPosition)
        }
    }
}
