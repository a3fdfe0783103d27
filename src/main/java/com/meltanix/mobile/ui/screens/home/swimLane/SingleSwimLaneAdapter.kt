/*
 * Shows a list of posts in a RecyclerView, rendering every post through the featured card. setData
 * swaps in the posts together with three display flags and redraws the list. setLayoutType stores
 * a layout name that later holders receive. getItemViewType picks the holder type,
 * onCreateViewHolder builds the matching holder with the stored layout and flags, and
 * onBindViewHolder binds the post and routes the holder's clicks to the callbacks passed to the
 * constructor.
 */
package com.meltanix.mobile.ui.screens.home.swimLane

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.auth.AuthEntitlements
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.screens.home.FeaturedViewHolder
import com.meltanix.mobile.ui.screens.movies.MovieViewHolder
import com.meltanix.mobile.ui.screens.show.EpisodeViewHolder
import com.meltanix.mobile.ui.screens.show.ExtraViewHolder
import com.meltanix.mobile.ui.utils.MobileUtils
import com.meltanix.mobile.ui.utils.ScreenQualifier

/**
 * userState is handed to each holder on bind. The three lambdas receive its clicks, with the
 * adapter position added for show and upsell clicks.
 */
class SingleSwimLaneAdapter(
    context: Context,
    val userState: AuthEntitlements,
    val showItemClick: (post: Post, path: Int, isCTAButtonClick: Boolean) -> Unit,
    val upsellClick: (post: Post, path: Int) -> Unit,
    val playEpisodeClick: (post: Post) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var posts: List<Post> = emptyList()
    /**
     * Read only when a holder is created, so setLayoutType should be called before the list fills;
     * holders already built keep the older value.
     */
    private var layoutType: String? = null
    /**
     * These flags are passed into FeaturedViewHolder at creation, not at bind, so a reused holder
     * keeps the flags it was built with even after setData changes them.
     */
    private var showUpsell: Boolean = false
    private var showPlayButton: Boolean = false
    private var showDetailsButton: Boolean = false

    private val TYPE_FEATURED = 1
    private val TYPE_SHOW = 2
    private val TYPE_MOVIE = 3
    private val TYPE_EPISODE = 4
    private val TYPE_EXTRA = 5

    private var screenQualifier: ScreenQualifier =
        MobileUtils.getScreenQualifier(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_MOVIE) {
            MovieViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_mobile_movie, parent, false),
                layoutType,
                screenQualifier
            )
        }  else if (viewType == TYPE_EPISODE) {
            EpisodeViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_mobile_episode, parent, false),
                layoutType,
                null
            )
        } else if (viewType == TYPE_EXTRA) {
            ExtraViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_mobile_content_extra, parent, false),
                layoutType
            )
        } else {
            FeaturedViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_mobile_featured, parent, false),
                layoutType,
                showUpsell,
                showPlayButton,
                showDetailsButton
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listener captures position as it was at bind time, so show and upsell callbacks
        // report that index. The cast relies on getItemViewType yielding TYPE_FEATURED, which
        // makes onCreateViewHolder build a FeaturedViewHolder.
        posts[position].let {
            (holder as FeaturedViewHolder).bind(it, userState, object :
                FeaturedViewHolder.FeaturedHeroListener {
                override fun onPlayEpisodeClicked(post: Post) {
                    playEpisodeClick.invoke(post)
                }

                override fun onShowClicked(post: Post, isCTAButtonClick: Boolean) {
                    showItemClick.invoke(post, position, isCTAButtonClick)
                }

                override fun onAmcUpsellClicked(post: Post) {
                    upsellClick.invoke(post, position)
                }

                override fun onContinueWatchingItemClicked(post: Post, needToResume: Boolean) {
                    //ignore
                }
            })
        }

    }

    /**
     * Every branch, including a null meta, yields TYPE_FEATURED, so only the last branch of
     * onCreateViewHolder is reached.
     */
    override fun getItemViewType(position: Int): Int {
        return when (posts[position].meta?.amcnFieldPostType) {
            "show" -> {
                if (layoutType.equals("layout_hero_stack") ||
                    layoutType.equals("layout_hero")) TYPE_FEATURED else TYPE_FEATURED
            }
            else -> TYPE_FEATURED
        }
    }

    override fun getItemCount(): Int = posts.size

    fun setData(
        newPosts: List<Post>,
        showUpsell: Boolean,
        showPlayButton: Boolean,
        showDetailsButton: Boolean,
    ) {
        this.showUpsell = showUpsell
        this.showPlayButton = showPlayButton
        this.showDetailsButton = showDetailsButton
        this.posts = newPosts
        // The flags and posts are set before this redraw, so holders created or rebound during it
        // see the new values.
        notifyDataSetChanged()
    }

    fun setLayoutType(layoutType: String?) {
        this.layoutType = layoutType
    }
}
