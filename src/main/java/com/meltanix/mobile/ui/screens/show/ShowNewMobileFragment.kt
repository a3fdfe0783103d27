/*
 * Shows one show's detail screen: a hero header with poster, logo, title and tune-in or
 * description text, an about button, and a tab strip over a ViewPager of pages. onCreate reads the
 * manifest and the SECONDARY_EXTRAS flag from the arguments. loadData then reads the show-hero
 * layout key from the manifest, binds the header with it, and asynchronously loads the show-menu
 * module's posts into ShowNewPagerAdapter. layoutKeyShowHeroModule is shared state, so every slot
 * lookup must run after bindShowData has set it. updateManifest swaps the manifest and runs
 * loadData again.
 */
package com.meltanix.mobile.ui.screens.show

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.dravetec.core.AppClass
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.analytics.events.Info
import com.dravetec.core.extensions.loadImage
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.ui.fonts.CustomTextView
import com.dravetec.core.utils.Util.getImageUltraWideUrl
import com.dravetec.core.utils.Util.getImageWideUrl
import com.dravetec.core.utils.Util.getStandardImageUrl
import com.dravetec.core.utils.Util.getTextValue
import com.dravetec.core.utils.Util.setTextValue
import com.meltanix.mobile.MobileAppClass
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.basecomponents.BaseContentFragment
import com.meltanix.mobile.ui.screens.show.about.AboutShowMobileFragment
import com.meltanix.mobile.ui.utils.MobileUtils
import com.meltanix.mobile.ui.utils.ScreenQualifier
import com.google.android.material.tabs.TabLayout

class ShowNewMobileFragment : BaseContentFragment(), PickerListener, UpdateManifestListener {

    /**
     * When true, the header keeps the description view and hides the tune-in line, and the
     * short-name bottom padding drops to 0 whenever a description is present.
     */
    private var useSecondaryExtras: Boolean = false
    private var showBranding: AmcnFieldShowBranding? = null
    /**
     * Display layout of the manifest's show-hero module, used as the layout key for every slot_N
     * text lookup and for the about dialog; null until bindShowData finds a show-hero module.
     */
    private var layoutKeyShowHeroModule: String? = null
    var manifest: Manifest? = null

    // Falls back to an empty post when no post was passed in the arguments
    override fun getSelectedPost(): Post {
            val arguments = arguments
            return if (arguments != null) {
                // A missing or null SELECTED_POST entry also yields Post(0), so callers never
                // receive null.
                val selectedPost: Post = arguments.getSerializable("SELECTED_POST") as Post?
                    ?: Post(0)
                selectedPost
            } else {
                Post(0)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The manifest is optional in the arguments; without it loadData finds no show-menu
            // module.
            it.getSerializable("manifest")?.let { serializable -> manifest = serializable as Manifest }
            useSecondaryExtras = it.getBoolean("SECONDARY_EXTRAS")
        }
        // Branding is read once from the post's meta here and later handed to every pager page.
        showBranding = selectedPost.meta?.amcnFieldShowBranding
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_mobile_new_show, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAboutButton()
        // The tab indicator is tinted only when the config provides a button color string.
        AppClass.getConfig()?.network?.networkBranding?.applicationControlsColors?.buttonColor?.let { buttonColor ->
            view.findViewById<TabLayout>(R.id.tab_layout).setSelectedTabIndicatorColor(Color.parseColor(buttonColor))
        }
    }

    private fun bindShowData(show: Post?) {
        manifest?.apply {
            configs?.modules?.forEach {
                // Each show-hero module overwrites the key, so with several the last one wins;
                // with none the previous value is kept.
                if (it.type == "show-hero") {
                    layoutKeyShowHeroModule = it.display?.layout
                }
            }
        }
        bindShowViews(show)
    }

    override fun loadData() {
        bindShowData(selectedPost)
        // loadContent requires a show-menu module, and the same module also supplies the primary
        // and additional layout keys for the pages.
        val showMenuModule = manifest?.configs?.modules?.find { it.type == "show-menu" }
        loadContent(showMenuModule!!).subscribe({ result ->
            fillViewPager(result.posts, showMenuModule)
            showLoadingScreen(false)
            isDataLoaded = true
        }, {
            showErrorFragment(it)
        })
        // Runs right after subscribing rather than inside the callback, so it depends only on
        // layoutKeyShowHeroModule, which bindShowData set above.
        updateAboutButtonVisibility()
    }

    /**
     * Replacing the manifest re-runs the whole load, so the hero layout key, the header and the
     * pager are all rebuilt from the new one.
     */
    override fun updateManifest(manifest: Manifest) {
        this.manifest = manifest
        loadData()
    }

    private fun fillViewPager(posts: List<Post>, module: Manifest.Module?) {
        // Keeps two pages on each side of the current one alive in the adapter.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 2
        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        val fragmentManager = activity!!.supportFragmentManager
        val primaryLayout = module?.display?.layout
        val additionalLayout = module?.display?.additionalLayout

        viewPager.adapter = ShowNewPagerAdapter(
            fragmentManager,
            posts,
            showBranding,
            primaryLayout,
            additionalLayout,
            selectedPost
        )
        // setupWithViewPager builds the tabs from the adapter's page titles, so applyTabColors
        // runs after it, once the tabs exist.
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById(R.id.view_pager))
        applyTabColors()
    }

    private fun applyTabColors() {
        // Both colors come from the network branding config. Each tab gets a freshly inflated
        // CustomTextView whose text color switches between the default and active season colors.
        val activeTextColor = Color.parseColor(
            AppClass.getConfig()!!.network?.networkBranding?.applicationTextColors?.activeSeasonItemColor
        )
        val defaultTextColor = Color.parseColor(
            AppClass.getConfig()!!.network?.networkBranding?.applicationTextColors?.defaultSeasonItemColor
        )
        val tabLayout: TabLayout = requireView().findViewById(R.id.tab_layout)
        for (i in 0 until tabLayout.tabCount) {
            val inflator = LayoutInflater.from(requireView().findViewById<TabLayout>(R.id.tab_layout).context)
            val tabLayout1 = inflator.inflate(R.layout.mobile_show_details_tab, null) as CustomTextView
            requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)?.customView = tabLayout1
            tabLayout1.setTextColor(
                CustomTextView.createColorStateList(
                    defaultTextColor,
                    activeTextColor
                )
            )
        }
    }

    private fun updateAboutButtonVisibility() {
        // The about button is shown only when slot_3 of the hero layout has text; a null or empty
        // slot_3 gives GONE.
        val aboutText = getTextValue(selectedPost, layoutKeyShowHeroModule, "slot_3")
        val aboutButton = requireView().findViewById<ImageButton>(R.id.about_show)
        aboutButton.visibility = if (aboutText.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun bindShowViews(show: Post?) {
        if (show != null) {
            val showPoster = requireView().findViewById<ImageView>(R.id.show_poster);
            loadPoster(show, showPoster)
        }
        // The shows-screen adapter from the app-wide provider fills the short name and logo, using
        // the hero layout key.
        MobileAppClass.uiAdaptersProvider!!.provideShowsScreenAdapter().setHeaderTitle(
            context,
            requireView().findViewById(R.id.tv_short_name),
            requireView().findViewById(R.id.show_logo),
            selectedPost,
            layoutKeyShowHeroModule
        )
        setTextValue(requireView().findViewById(R.id.show_title), selectedPost, layoutKeyShowHeroModule, "slot_1", "")
        updateDescriptionAndTuneIn()
        // Padding depends on the description text, so it is computed after the description and
        // tune-in views are settled.
        updateTitlePadding()
    }

    override fun onAttach(context: Context) {
        // The host must be a ShowMobileActivity, and ShowTabletActivity qualifies; this fragment
        // registers itself there as the picker listener.
        super.onAttach(context)
        (context as ShowMobileActivity).setParentFragmentPickerListener(this)
    }

    private fun updateDescriptionAndTuneIn() {
        // Only one of tune-in and description stays visible. Secondary extras hide tune-in;
        // otherwise the description is hidden and tune-in is filled from slot_2.
        if (useSecondaryExtras) {
            requireView().findViewById<CustomTextView>(R.id.show_tune_in_time).visibility = View.GONE
        } else {
            requireView().findViewById<CustomTextView>(R.id.show_description)?.visibility = View.GONE

            setTextValue(requireView().findViewById(R.id.show_tune_in_time), selectedPost, layoutKeyShowHeroModule, "slot_2", "")
        }
    }

    private fun updateTitlePadding() {
        val bottomPadding = resources.getDimensionPixelOffset(R.dimen.mobile_show_details_show_logo_margin)
        // Worked cases: an empty description gives bottomPadding, and a non-empty one gives 0 with
        // secondary extras and bottomPadding without. The text check ignores visibility, so a
        // hidden but filled description still counts as non-empty.
        if (requireView().findViewById<CustomTextView>(R.id.show_description).text.toString().isEmpty()) {
            requireView().findViewById<CustomTextView>(R.id.tv_short_name).setPadding(0, 0, 0, bottomPadding)
        } else {
            requireView().findViewById<CustomTextView>(R.id.tv_short_name).setPadding(
                0,
                0,
                0,
                if (useSecondaryExtras) 0 else bottomPadding
            )
        }
    }

    private fun loadPoster(show: Post, imageView: ImageView) {
        val url = resolvePosterUrl(show)
        imageView.loadImage(url, 5)
    }

    private fun resolvePosterUrl(show: Post): String {
        var url = getImageUrlForScreen(show)
        // If the given post yields no URL, the selected post's images are tried, provided it has
        // any; otherwise the empty string is returned.
        if (url.isEmpty() && selectedPost.images != null) {
            url = getImageUrlForScreen(selectedPost)
        }
        return url
    }

    private fun getImageUrlForScreen(show: Post): String {
        // Default screens prefer the standard image and fall back to the wide one. Other screens
        // pick ultra-wide in landscape and wide in portrait, with no further fallback.
        return if (MobileUtils.getScreenQualifier(context) == (ScreenQualifier.DEFAULT)) {
            var url = getStandardImageUrl(show.images)
            if (url.isEmpty()) {
                url = getImageWideUrl(show.images, true)
            }
            url
        } else {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getImageUltraWideUrl(show.images)
            } else {
                getImageWideUrl(show.images)
            }
        }
    }

    private fun setupAboutButton() {
        // A click sends an Info analytics event for the selected post, then opens the about dialog
        // as a child fragment with the current hero layout key.
        requireView().findViewById<ImageButton>(R.id.about_show).setOnClickListener {
            AnalyticsManager.sendEvent(Info(selectedPost))
            AboutShowMobileFragment.newInstance(selectedPost, layoutKeyShowHeroModule).show(childFragmentManager, "about_show_dialog")
        }
    }

    override fun onItemChanged(selectedPost: Post) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(
            post: Post?,
            fromComedyCribScreen: Boolean,
            showManifest: Manifest
        ): ShowNewMobileFragment {
            val fragment = ShowNewMobileFragment()
            val bundle = Bundle()
            // Keys must match those read in getSelectedPost and onCreate; a null post is stored
            // and later read back as Post(0).
            bundle.putSerializable("SELECTED_POST", post)
            bundle.putBoolean("SECONDARY_EXTRAS", fromComedyCribScreen)
            bundle.putSerializable("manifest", showManifest)
            fragment.arguments = bundle
            return fragment
        }
    }
}
