/*
 * Shows one horizontal lane of posts for a home-page module and routes clicks on them to analytics
 * and navigation. newInstance packs the module and its page position into arguments, and
 * onViewCreated builds the adapter, reads those arguments and starts loadData. loadData waits for
 * the module content, two feature flags and an optional experiment variation together, and
 * showContent then filters the posts and passes them to the adapter. The adapter callbacks read
 * module and pagePosition only when a click happens, so they see the values set after initAdapter.
 * The pending load is disposed in onDestroyView.
 */
package com.meltanix.mobile.ui.screens.home.swimLane

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.dravetec.core.AppClass
import com.dravetec.core.adobe.AdobeHelper
import com.dravetec.core.adobe.SharedAuthModelImpl
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.analytics.events.ButtonCTAClick
import com.dravetec.core.analytics.events.SwimLaneEvent
import com.dravetec.core.analytics.events.SwimlaneEventInput
import com.dravetec.core.analytics.events.Upsell
import com.dravetec.core.extensions.getApiUrl
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.MetaData
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.optimizely.Feature
import com.dravetec.core.ui.fonts.CustomTextView
import com.dravetec.core.viewmodel.OptimizelyViewModel
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment
import com.meltanix.mobile.ui.screens.movies.MoviesMobileFragment
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class SwimLaneMobileFragment : BaseMobileFragment() {

    private var singleSwimLaneAdapter: SingleSwimLaneAdapter? = null
    private var module: Manifest.Module? = null

    private var bestChristmasEnabled = false
    private val bestChristmasTitle = "best christmas ever"

    private var pagePosition = -1

    private lateinit var optimizely: OptimizelyViewModel

    private var loadDisposable: Disposable? = null


    companion object {
        /**
         * The module must be Serializable for putSerializable; these keys are read back in
         * onViewCreated.
         */
        fun newInstance(module: Manifest.Module, pagePosition: Int): SwimLaneMobileFragment {
            val args = Bundle()
            val fragment = SwimLaneMobileFragment()

            args.putSerializable("EXTRAS_MODULE_KEY", module)
            args.putInt("PAGE_POSITION", pagePosition)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_swim_lane, container, false)
    }

    /**
     * initAdapter runs before the arguments are read, which is fine because its click lambdas look
     * up module and pagePosition lazily.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        optimizely = OptimizelyViewModel(lifecycle)
        initAdapter()
        val emptyStateTextView = requireView().findViewById<CustomTextView>(R.id.emptyStateView)
        emptyStateTextView.setTextColor(Color.parseColor(AppClass.getConfig().network?.networkBranding?.applicationTextColors?.secondaryTextColor))
        arguments?.let {
            module = it.getSerializable("EXTRAS_MODULE_KEY") as? Manifest.Module
            pagePosition = it.getInt("PAGE_POSITION")
        }
        // Without a module argument nothing loads, and the progress bar and empty state are left
        // as the layout defines them.
        module?.let { loadData(it) }
    }

    private fun initAdapter() {
        // If no base activity is attached, no adapter is created and every later adapter call is
        // skipped through the null-safe singleSwimLaneAdapter.
        baseActivity?.let { baseActivity ->
            singleSwimLaneAdapter = SingleSwimLaneAdapter(baseActivity,
                SharedAuthModelImpl.entitlements, { post, position, isCtaButtonClicked ->
                    if (isCtaButtonClicked) {
                        //analytics for cta clk
                        AnalyticsManager.sendEvent(ButtonCTAClick(post, "show_page"))
                    } else {
                        // analytics for poster clk
                        trackClick(
                            SwimlaneEventInput(
                                post, pagePosition, position, module?.display?.title
                            )
                        )
                        // A poster click sends two events, the swimlane click and the upsell item
                        // click, while a CTA click sends only ButtonCTAClick; both paths then open
                        // the post.
                        AnalyticsManager.sendEvent(
                            Upsell.SwimLane.ClickItem(
                                post, pagePosition, position, module?.display?.title ?: ""
                            )
                        )
                    }
                    openPost(post)
                }, { post, position ->

                    trackClick(
                        SwimlaneEventInput(
                            post, pagePosition, position, module?.display?.title
                        )
                    )
                    // This second callback is for items that send the user to the landing page, so
                    // the event also carries the show name and the module API URL.
                    AnalyticsManager.sendEvent(
                        Upsell.SwimlaneClick(
                            post,
                            pagePosition,
                            position,
                            module?.display?.title ?: "",
                            post.meta?.amcnFieldRelationShowName,
                            getModuleApiUrl()
                        )
                    )
                    // Unlike the first callback, this one never calls openPost.
                    getBaseActivity()?.launchLandingPage()
                }, { postForPlaying ->
                    //analytics on cta clk
                    AnalyticsManager.sendEvent(ButtonCTAClick(postForPlaying, "video"))
                    // Play clicks fetch the episode first, because the adapter hands over a post
                    // that only references it.
                    navigateToEpisodePlayback(postForPlaying)
                }
            )

            val swimLaneRecyclerView =
                requireView().findViewById<RecyclerView>(R.id.swimLaneRecyclerView)
            swimLaneRecyclerView.adapter = singleSwimLaneAdapter
        }
    }

    private fun getModuleApiUrl(): String? {
        // The URL depends on both the module and the currently selected post.
        return module?.getApiUrl(getSelectedPost())
    }

    private fun openPost(post: Post) {
        getBaseActivity()?.let { activity ->
            if (bestChristmasEnabled && isBestChristmasPost(post)) {
                activity.loadFragment(MoviesMobileFragment::class.java, 1)
            } else {
                activity.navigateToActivity(post)
            }
        }
    }

    /**
     * Holds the four zipped results in the order loadData passes them to zip.
     */
    data class ContentResponse(
        var metaData: MetaData,
        var shouldShowUpsell: Boolean,
        var isBestChristmasEnabled: Boolean,
        var variation: String
    )

    private fun loadData(module: Manifest.Module) {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        /**
         * zip emits only after all four Singles succeed, and an error in any of them goes to the
         * empty state.
         */
        loadDisposable = Single.zip(
            loadContent(module) ,
            optimizely.isFeatureEnabled(Feature.HOME_UPSELL),
            optimizely.isFeatureEnabled(Feature.BEST_CHRISTMAS_EVER_MOBILE),
            if (restoreFromManifest()) {
                optimizely.activateExperiment("amc_android_amcnae-9384")
            } else {
                // For users outside the experiment, the empty variation makes both variation flags
                // false in showContent.
                Single.just("")
            },
            { metaData, shouldShowUpsell, isBestChristmasOn, variation ->
                ContentResponse(metaData, shouldShowUpsell, isBestChristmasOn, variation)}
        ).subscribe({
            showContent(module, it)
        }, {
            showEmptyState(true)
        })
    }

    private fun showContent(module: Manifest.Module, response: ContentResponse) {
        // An empty post list is treated like a failed load.
        if (response.metaData.posts.isNotEmpty()) {

            bestChristmasEnabled = response.isBestChristmasEnabled
            val posts = response.metaData.posts
            if (!bestChristmasEnabled) {
                val bestChristmasPosts = posts.filter { isBestChristmasPost(it) }
                // This mutates the list inside response.metaData, so the adapter gets the filtered
                // list.
                posts.removeAll(bestChristmasPosts)
            }
            // Upsell needs both the feature flag and a user who can still subscribe as Premier.
            val isUpsellEnabled = response.shouldShowUpsell && AdobeHelper.canSubscribeAsPremier()
            val oldVariationActive = (response.variation == "variation_1")
            // "variation_1" gives old=true and new=true, "variation_2" gives old=false and
            // new=true, and anything else, "" included, gives both false.
            val newVariationActive = (oldVariationActive || (response.variation == "variation_2"))

            showEmptyState(false)

            singleSwimLaneAdapter?.let { adapter ->

                adapter.setLayoutType(module.display?.layout)
                adapter.setData(posts, isUpsellEnabled, newVariationActive, oldVariationActive)
            }
        } else {
            showEmptyState(true)
        }
    }

    private fun showEmptyState(isEmpty: Boolean) {
        // Each outcome ends the loading spinner, whether content or the empty state is shown.
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        if (isEmpty) {
            requireView().findViewById<RecyclerView>(R.id.swimLaneRecyclerView).visibility = View.GONE
            requireView().findViewById<CustomTextView>(R.id.emptyStateView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.swimLaneRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.emptyStateView).visibility = View.GONE
        }
    }


    private fun isBestChristmasPost(post: Post) : Boolean {
        // The match is case-insensitive against the lowercase constant, and a post with no meta or
        // title never matches.
        return post.meta?.amcnFieldPostTitle?.toLowerCase() == bestChristmasTitle
    }

    private fun navigateToEpisodePlayback(post: Post?) {
        // A missing episode id makes this a no-op, so no loading screen appears.
        val episodeId = post?.meta?.amcnFieldRelationEpisodeId ?: ""
        if (episodeId.isNotEmpty()) {
            showLoadingScreen(true)
            feedsViewModel.getPostById(episodeId)
                .flatMap {
                    // Only the first post of the response is used.
                    Single.just(it.metaData.firstPostOrNull)
                }
                .subscribe({
                    getBaseActivity()?.navigateToActivity(it)
                }, {
                    // The loading screen is cleared here only on error; on success the screen is
                    // left for the new activity.
                    showLoadingScreen(false)
                })
        }
    }

    override fun onManifestLoaded2(currentManifest: Manifest) {
    }

    override fun handleConfigError(errorMessage: Throwable) {
    }

    // The experiment is only activated for signed-in users who are not premiere subscribers
    private fun restoreFromManifest(): Boolean = SharedAuthModelImpl.isSignedIn && !SharedAuthModelImpl.isPremiere

    /**
     * This fragment can be shown without an auth check.
     */
    override fun isAuthCheckRequired(): Boolean {
        return false
    }

    override fun getManifestType(): String {
        // It opts out of manifest loading, so the manifest callbacks above have nothing to do.
        return "none"
    }

    override fun onResume() {
        super.onResume()
        // The screen event is sent on every resume, not only the first time.
        sendScreenEventForPostWithName(selectedPost, "home")
    }

    override fun trackPageView() {

    }

    override fun getScreenName(): String = "home"

    private fun trackClick(event: SwimlaneEventInput) {
        // Swimlane clicks are always reported under the home page, whatever pagePosition is.
        analyticsController.onEvent(SwimLaneEvent.Click("home_page", event))
    }

    override fun onDestroyView() {
        // This is disposed before the view goes away so that showContent and showEmptyState do not
        // run against a destroyed view through requireView.
        loadDisposable?.dispose()
        super.onDestroyView()
    }

}
