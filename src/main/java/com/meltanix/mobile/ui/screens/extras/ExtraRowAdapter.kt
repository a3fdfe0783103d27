/*
 * Binds one horizontal row of extras posts, giving each item a wide image and a title that is set
 * using the layout key. Taps on the image or the play button are passed to the shared click
 * listener. ExtrasAdapter creates one instance per row and hands it that row's posts, the layout
 * key and the listener.
 */
package com.meltanix.mobile.ui.screens.extras

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dravetec.core.extensions.loadImage
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.ui.fonts.CustomTextView
import com.dravetec.core.utils.Util
import com.meltanix.mobile.R

class ExtraRowAdapter(
    val data: List<Post>,
    val layoutKey: String?,
    private val clickListener: ExtraItemClickListener?
) : RecyclerView.Adapter<ExtraRowAdapter.ExtraRowItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtraRowItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_mobile_extra, parent, false)
        return ExtraRowItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ExtraRowItemViewHolder, position: Int) {

        val item = data[position]
        // The wide image URL is picked from the post's images and may be null; loading goes
        // through the core loadImage extension.
        loadEpisodeImage(Util.getImageWideUrl(item.images), holder.episodeImage)

        Util.setTextValue(holder.itemTitle, item, layoutKey, "slot_1", "")

        // The image and the play button both report the same post, so either tap opens it; with a
        // null listener both taps do nothing.
        holder.episodeImage.setOnClickListener {
            clickListener?.onExtraItemClick(item)
        }

        holder.playButton.setOnClickListener {
            clickListener?.onExtraItemClick(item)
        }

    }

    private fun loadEpisodeImage(imgWideUrl: String?, episodeImage: ImageView){
        episodeImage.loadImage(imgWideUrl, 5)
    }

    class ExtraRowItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val episodeImage: ImageView = view.findViewById(R.id.episode_image)
        val playButton: ImageButton = view.findViewById(R.id.play)
        val itemTitle: CustomTextView = view.findViewById(R.id.itemTitle)

    }
}
