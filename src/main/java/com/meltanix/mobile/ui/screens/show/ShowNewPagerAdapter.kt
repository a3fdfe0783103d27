/*
 * Pages the show-menu posts as tabs. The constructor builds one ShowNewMobilePageFragment per
 * post, and all of them share the branding, both layout keys and the parent show post. Count and
 * titles index the same list, so page i and tab i always match.
 */
package com.meltanix.mobile.ui.screens.show

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding
import com.dravetec.core.model.amcn.feeds.schema.Post

class ShowNewPagerAdapter(
    fragmentManager: FragmentManager,
    val posts: List<Post>,
    val branding: AmcnFieldShowBranding?,
    layout: String?,
    secondaryLayoutKey: String?,
    showPost: Post?
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Built once, in post order; getItem returns these same instances rather than new ones.
     */
    private val pages: MutableList<ShowNewMobilePageFragment> = ArrayList()

    init {
        posts.forEach {
            pages.add(
                ShowNewMobilePageFragment.newInstance(
                    it,
                    branding,
                    layoutKey = layout,
                    additionalLayoutKey = secondaryLayoutKey,
                    showAndSeasonPostContent = showPost
                )
            )
        }
    }

    override fun getItem(position: Int) = pages[position]

    override fun getCount() = pages.size

    override fun getPageTitle(position: Int): CharSequence {
        // A post without a title gets the tab label Error.
        return posts[position].title ?: "Error"
    }
}
