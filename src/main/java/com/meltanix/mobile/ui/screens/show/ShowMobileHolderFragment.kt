/*
 * Holds the show page. When a show manifest arrives, it loads the content of the first "show-hero"
 * module and puts a show fragment, tagged SHOW_MOBILE_FRAGMENT, into its container. Later
 * manifests go to that existing child through UpdateManifestListener instead of replacing it. The
 * child's type depends on whether the manifest has a "show-menu" module, and the SECONDARY_EXTRAS
 * argument from newInstance is passed on to it. Config errors show the error fragment.
 */
package com.meltanix.mobile.ui.screens.show

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment

class ShowMobileHolderFragment : BaseMobileFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_mobile_show_holder, container, false)

    companion object {
        const val SHOW_MOBILE_FRAGMENT = "show_mobile_fragment"

        // The flag is stored as the SECONDARY_EXTRAS argument and read back by isFromComedyCrib.
        fun newInstance(fromComedyCribScreen: Boolean): ShowMobileHolderFragment {
            val fragment = ShowMobileHolderFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("SECONDARY_EXTRAS", fromComedyCribScreen)
            }
            return fragment
        }
    }

    override fun onManifestLoaded2(manifest: Manifest) {
        // Reads the manifest passed in; a manifest with no show-hero module shows nothing.
        val module = manifest.configs?.modules?.firstOrNull { it.type == "show-hero" } ?: return
        loadContent(module).subscribe {
            // The first post of the loaded content, or null if there is none, becomes the start
            // post of a newly created child.
            showContentFragment(manifest, it.firstPostOrNull)
        }
    }

    private fun showContentFragment(manifest: Manifest?, post: Post?) {
        manifest ?: return
        // An already attached child fragment only receives the new manifest
        childFragmentManager.findFragmentByTag(SHOW_MOBILE_FRAGMENT)?.also {
            (it as? UpdateManifestListener)?.updateManifest(manifest)
        }
            ?: run {
                // Reached only when no tagged child exists. An existing child that does not
                // implement UpdateManifestListener gets nothing and is not replaced.
                replaceChildFragment(
                    if (hasShowMenuModule()) {
                        ShowNewMobileFragment.newInstance(
                            post,
                            isFromComedyCrib(),
                            manifest
                        )
                    } else {
                        ShowMobileFragment.newInstance(post, isFromComedyCrib(), manifest)
                    }
                )
            }
    }

    private fun replaceChildFragment(fragment: Fragment) {
        childFragmentManager
            .beginTransaction()
            .replace(R.id.showFragmentContainer, fragment, SHOW_MOBILE_FRAGMENT)
            .commit()
    }

    private fun hasShowMenuModule(): Boolean {
        // Reads the fragment's own manifest property, not the manifest passed to
        // showContentFragment.
        return manifest?.configs?.modules?.firstOrNull { it.type == "show-menu" } != null
    }

    private fun isFromComedyCrib(): Boolean =
        arguments?.getBoolean("SECONDARY_EXTRAS", false) ?: false

    override fun handleConfigError(throwable: Throwable) {
        showErrorFragment(throwable)
    }

    override fun getManifestType(): String {
        return "show"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
