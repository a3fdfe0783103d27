/*
 * Shows a paged carousel of upsell tabs fetched from the feed, advances it on a timer, and sends
 * join, learn-more and close actions to the purchase flows and analytics. Once the view exists,
 * the pager gets the adapter and the presenter is asked for data; loadLandingPageData passes the
 * first post's tabs through the presenter back into fillLandingCarousel. The pager holds one
 * mirror item before and one after the real pages, so pageChangeListener, the indicator and
 * selectedPage all differ from pager positions by one. The timer restarts on every scroll,
 * selection, overlay touch and resume, and stops on pause.
 */
package com.meltanix.mobile.ui.screens.landing_page.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.dravetec.core.AppClass
import com.dravetec.core.adobe.SharedAuthModelImpl
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.analytics.events.AmcpJoinClickEventInput
import com.dravetec.core.analytics.events.FunnelEvent
import com.dravetec.core.analytics.events.Join
import com.dravetec.core.analytics.events.LandingPage
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.MetaResponse
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.model.optimizely.Feature
import com.dravetec.core.model.optimizely.OptimizelyModelImpl
import com.dravetec.core.utils.Logger
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.PurchaseManager
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment
import com.meltanix.mobile.ui.screens.landing_page.LandingPageContract
import com.meltanix.mobile.ui.screens.landing_page.presenter.LandingPagePresenter
import icepick.Icepick
import kotlinx.android.synthetic.main.fragment_landing_page_mobile.*
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class LandingPageMobileFragment : BaseMobileFragment(), LandingPageContract.View {

    /**
     * The join callback reports the index from getActualPagePosition rather than the raw pager
     * item, and tells the presenter only after both analytics events are sent.
     */
    private val landingPageAdapter: LandingPageAdapter by lazy {
        LandingPageAdapter(
            onJoinTodayClicked = {
                val currentItem = landingPageAdapter.getActualPagePosition(
                    landing_page_view_pager.currentItem
                )
                AnalyticsManager.sendEvent(
                    Join.MoreInfoPage(selectedPost, currentItem.toString())
                )
                analyticsController.onEvent(
                    FunnelEvent.AmcpJoinClick(
                        AmcpJoinClickEventInput(
                            "upsell_page",
                            currentItem
                        )
                    )
                )
                presenter.joinClick()
                                                 },
            onLeanMoreClicked = {
                presenter.learnMoreClick()
                                                  }
        )
    }

    // Saved and restored through LandingPageMobileFragment$$Icepick
    @JvmField
    var selectedPage = 0

    private val flipIntervalMillis = TimeUnit.SECONDS.toMillis(6)

    /**
     * Duration and tick interval are both six seconds, so onTick has nothing to do and onFinish
     * fires once per cycle.
     */
    private val photoCarouselTimer = object : CountDownTimer(flipIntervalMillis, flipIntervalMillis) {
        override fun onTick(millisUntilFinished: Long) { }
        override fun onFinish() {
            // With one page or none, nothing advances and the timer is not rearmed; otherwise the
            // pager moves one item forward with animation, and landing on the trailing mirror item
            // is wrapped back by pageChangeListener.
            if (landingPageAdapter.realCount > 1) {
                landing_page_view_pager?.let {
                    it.setCurrentItem(it.currentItem + 1, true)
                }
                // Rearming from onFinish keeps the carousel flipping every six seconds until pause
                // or another restart.
                restartFlipPageTimer()
            }
        }
    }

    private val presenter: LandingPageContract.Presenter by lazy { LandingPagePresenter(this) }

    /**
     * Read from the fragment arguments and passed to the presenter once the view exists.
     */
    private var needStartPurchase: Boolean = false

    // The first and last pager items mirror the opposite ends, so landing on them jumps to the real page once scrolling stops
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        // The pager item to jump to without animation once scrolling goes idle; -1 means no jump
        // is waiting.
        var pendingPage = -1
        // Set when a drag starts and cleared by the next selection, so only user swipes send swipe
        // analytics; timer flips and wrap jumps do not.
        var pageSelectedByUser = false
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                pageSelectedByUser = true
            }
            // Waiting for the idle state lets the animated move onto the mirror item finish before
            // the silent jump.
            if (state == ViewPager.SCROLL_STATE_IDLE && pendingPage >= 0) {
                landing_page_view_pager?.setCurrentItem(pendingPage, false)
                pendingPage = -1
            }
        }

        override fun onPageSelected(position: Int) {
            if (pageSelectedByUser) {
                    pageSelectedByUser = false
                    // This runs before the indicator is updated below, so onPageScrolledByUser
                    // still reads the page the user left.
                    onPageScrolledByUser(position)
                }

           val adapter = landingPageAdapter
                // Example with realCount 3 (pager items 0 to 4): item 0 lights indicator 2 and
                // queues item 3, item 4 lights indicator 0 and queues item 1, and item 2 lights
                // indicator 1.
                when(position) {
                0 -> {
                    pendingPage = adapter.realCount
                    pager_indicator.setActivePage(adapter.realCount - 1)
                }
                adapter.realCount + 1 -> {
                    pager_indicator.setActivePage(0)
                    pendingPage = 1
                }
                else -> {
                    pager_indicator.setActivePage(position - 1)
                }
            }

            restartFlipPageTimer()
        }

        // Called over and over while a scroll is running, so the automatic flip cannot fire in the
        // middle of a drag or an animation.
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            restartFlipPageTimer()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Icepick.restoreInstanceState(this, savedInstanceState)
        arguments?.let {
            // The argument page is one-based: newInstance(1, ...) gives selectedPage 0, which
            // fillLandingCarousel shows as pager item 1.
            selectedPage = it.getInt(KEY_PAGE) - 1
            needStartPurchase = it.getBoolean(KEY_NEED_START_PURCHASE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_landing_page_mobile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager2()
        setupCloseButton()
        landing_action_overlay.setListener(object : LandingPageActionOverlayView.UserActionListener {
            override fun onUserAction() {
                restartFlipPageTimer()
            }
        })

        presenter.getLandingPageData()
        presenter.checkIfNeedStartPurchase(needStartPurchase)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The indicator's page is read only when the adapter has items; otherwise selectedPage
        // keeps its earlier value for Icepick to save.
        if (landingPageAdapter.getCount() != 0) {
            pager_indicator?.let { selectedPage = it.getActivePage() }
        }
        Icepick.saveInstanceState(this, outState)
    }

    override fun onResume() {
        super.onResume()
        restartFlipPageTimer()
        sendScreenEventForPost(selectedPost)
    }

    /**
     * Cancelling before starting resets the countdown to a full six seconds, so each call pushes
     * back the next flip and never runs a second timer.
     */
    private fun restartFlipPageTimer() {
        photoCarouselTimer.cancel()
        photoCarouselTimer.start()
    }

    private fun setupCloseButton() {
        img_close_icon.setOnClickListener {
            AnalyticsManager.sendEvent(LandingPage.CloseLandingPage(selectedPost, pageUrl))
            (baseActivity)?.finish()
        }
    }

    override fun startLoadingLandingPageData() {
        loadLandingPageData()
    }

    override fun fillLandingCarousel(pages: List<Post.Meta.AdFreeTab>) {
        // Later calls are ignored, so the listener is added at most once and the shown page is not
        // reset.
        if (landingPageAdapter.getCount() == 0) {
            landingPageAdapter.setLandingPages(pages)
            if (pages.isNotEmpty()) {
                // The listener and the indicator are wired only for a non-empty list; an empty
                // list hides the indicator instead.
                landing_page_view_pager.addOnPageChangeListener(pageChangeListener)
                pager_indicator.setupViewPager(landing_page_view_pager)
            } else {
                pager_indicator.visibility = View.GONE
            }
            // Adding one skips the leading mirror item.
            landing_page_view_pager.setCurrentItem(selectedPage + 1, false)
        }
    }

    override fun showNoPagesError() {
        showLoadingScreen(false)
        showErrorFragment(Throwable())
    }

    override fun onManifestLoaded(currentManifest: Manifest) { }

    override fun getManifestType(): String {
        return "none"
    }

    override fun initUpdateManifest() {
    }

    override fun handleConfigError(errorMessage: Throwable) {
    }

    override fun joinClick() {
        // Signed-out users go to sign-up only when both features are enabled; in every other case,
        // including signed-in users, the purchase flow starts at once.
        if (!SharedAuthModelImpl.isSignedIn &&
                OptimizelyModelImpl.isFeatureEnabledBlocking(Feature.AMCN_ACCOUNT_AUTH) &&
                OptimizelyModelImpl.isFeatureEnabledBlocking(Feature.VOYAGER_USER)) {
                    PurchaseManager.amcSignUp(requireActivity() as Activity)
        } else {
            proceedWithPurchaseFlow()
        }
    }

    override fun proceedWithPurchaseFlow() {
        PurchaseManager.proceedPurchaseFlow(baseActivity)
    }

    private fun loadLandingPageData() {
        showLoadingScreen(true)
        // The loading screen stays up until a result arrives. A response with no first post and a
        // failed request both end in showNoPagesError, which hides the loading screen and shows
        // the error fragment.
        feedsViewModel.getPage(LANDING_PAGE_NAME).subscribe( { response: MetaResponse ->
            run {
                var post: Post? = response.metaData.firstPostOrNull
                if (post != null) {
                    presenter.prepareDataForPages(post?.meta?.adFreeTabList)
                    showLoadingScreen(false)
                } else {
                    showNoPagesError()
                }
            }
        }, { showNoPagesError() } )
    }

    /**
     * Built while the fragment is being constructed, from the app config. It is used only as an
     * analytics field in the close, learn-more and swipe events.
     */
    private val pageUrl = "${AppClass.getConfig().api?.apiRelative}v2/public/feed/pages?page=$LANDING_PAGE_NAME&device=${AppClass.getDeviceType()}"

    fun screenPath(): String = "/about-premiere-upgrade"

    override fun getScreenName(): String = "amcp_upsell"

    // Adjacent pages are judged by direction; larger jumps come from wrapping around the carousel ends
    fun onPageScrolledByUser(page: Int) {
        // This is the indicator's page before onPageSelected updates it.
        val curPage = pager_indicator.getActivePage()
        val pageSelected = landingPageAdapter.getActualPagePosition(page)
        val diff = curPage - pageSelected
        // Neighbouring pages: going from 2 to 1 sends SwipeRight, and going from 1 to 2 sends
        // SwipeLeft.
        if (abs(diff) == 1) {
            if (curPage >= pageSelected) {
                AnalyticsManager.sendEvent(LandingPage.SwipeRight(selectedPost, pageUrl, curPage))
            } else {
                AnalyticsManager.sendEvent(LandingPage.SwipeLeft(selectedPost, pageUrl, curPage))
            }
        } else {
            // Wider gaps are read as wraps, with the direction reversed. With three pages, going
            // from 0 to 2 (diff -2) sends SwipeRight and going from 2 to 0 (diff 2) sends
            // SwipeLeft. A diff of 0 also sends SwipeRight.
            if (diff <= 0) {
                AnalyticsManager.sendEvent(LandingPage.SwipeRight(selectedPost, pageUrl, curPage))
            } else {
                AnalyticsManager.sendEvent(LandingPage.SwipeLeft(selectedPost, pageUrl, curPage))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d(tag, "::onActivityResult requestCode=$requestCode, resultCode=$resultCode")
        if (requestCode == 61) {
            PurchaseManager.closeAllScreens(baseActivity)
        } else {
            PurchaseManager.onActivityResult(baseActivity, requestCode, resultCode)
        }
    }

    override fun learnMoreClick() {
        AnalyticsManager.sendEvent(LandingPage.LearnMore(selectedPost,pageUrl))
        PurchaseManager.startLearnMore(baseActivity as Activity)
    }

    override fun onPause() {
        super.onPause()
        cancelFlipPageTimer()
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    private fun cancelFlipPageTimer() {
        photoCarouselTimer.cancel()
    }

    private fun setupViewPager2() {
        landing_page_view_pager.adapter = landingPageAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val KEY_PAGE = "key_page"
        private const val KEY_NEED_START_PURCHASE = "key_need_start_purchase"
        private const val LANDING_PAGE_NAME = "amc_adfree_upsell_landing"

        /**
         * page is one-based, as onCreate subtracts one; startPurchaseAfterDeepLink becomes
         * needStartPurchase.
         */
        fun newInstance(page: Int, startPurchaseAfterDeepLink: Boolean): LandingPageMobileFragment = LandingPageMobileFragment().apply {
            arguments = Bundle().also {
                it.putInt(KEY_PAGE, page)
                it.putBoolean(KEY_NEED_START_PURCHASE, startPurchaseAfterDeepLink)
            }
        }
    }
}
