/*
 * Shows the need-help settings list, which is built locally rather than from a loaded manifest. On
 * view creation it turns on right arrows for items, fills the list with one FAQ navigation post
 * and sets the title. The manifest callbacks are empty, and getManifestType returns "none".
 */
package com.meltanix.mobile.ui.screens.settings.need_help

import android.os.Bundle
import android.view.View
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.screens.settings.BaseSettingsMobileFragment

class NeedHelpMobileFragment : BaseSettingsMobileFragment() {

    companion object {
        fun newInstance(): NeedHelpMobileFragment {
            return NeedHelpMobileFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        settingsAdapter.setNeedToShowRightArrowInsideItem(true)
        // The list passed here always holds exactly one post, the one built by
        // restoreFromManifest.
        setSettingsItems(callManifestLoaded())
        setScreenTitle(title = getScreenTitle())
    }

    override fun getScreenTitle(): String = getString(R.string.title_need_help)

    override fun getTitleFontType(): String {
        return resources.getString(R.string.font_settings_title)
    }

    private fun callManifestLoaded(): List<Post> {
        val postsList = mutableListOf<Post>()
        postsList.add(restoreFromManifest())
        return postsList
    }

    // Builds the single FAQ navigation entry shown on this screen
    private fun restoreFromManifest(): Post {
        // The entry has id 0L, postType "navigation_item" and meta name "faq". Its visible title
        // text comes from R.string.title_faq.
        val post = Post(0L)
        post.postType = "navigation_item"
        val meta = Post.Meta()
        meta.amcnFieldPostName = "faq"
        meta.amcnFieldPostTitle = resources.getString(R.string.title_faq)
        post.meta = meta
        return post
    }

    override fun handleConfigError(throwable: Throwable) {}

    override fun onManifestLoaded2(manifest: Manifest) {}

    override fun getManifestType(): String {
        return "none"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
