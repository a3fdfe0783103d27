/*
 * Hosts the home screen's tabbed pager, building one tab per manifest module. onCreate restores
 * selectedTab and creates the presenter, and onViewCreated wires the tab listener and pager
 * adapter. Each manifest load clears the shared pages list and hands every module to the
 * presenter. View callbacks such as preparePageForPager and addContinueWatchingTab append to that
 * list, and fillPager passes it to the adapter. After every load, handleIntent routes any schedule
 * post or deep-link extras from the activity intent.
 */
package com.meltanix.mobile.ui.screens.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.analytics.events.Upsell
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.ui.fonts.FontCache
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment
import com.meltanix.mobile.ui.screens.home.presenter.HomeTabbedPresenter
import com.meltanix.mobile.ui.screens.home.swimLane.SwimLaneMobileFragment
import com.meltanix.mobile.ui.screens.live.LiveMobileFragment
import com.meltanix.mobile.ui.screens.recently.ContinueWatchingMobileFragment
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity
import com.meltanix.mobile.ui.utils.MobileUtils
import com.meltanix.mobile.ui.utils.MutablePair
import com.google.android.material.tabs.TabLayout
import icepick.Icepick
import icepick.State
import kotlinx.android.synthetic.main.fragment_home_amc.*
import java.io.Serializable

class HomeTabbedMobileFragment : BaseMobileFragment(), HomeTabbedContract.View {

    /**
     * Created in onCreate, so it is null only before that; calls go through ?. and do nothing
     * while it is null.
     */
    private var presenter: HomeTabbedContract.Presenter? = null
    private var pagerAdapter: HomePagerAdapter? = null
    /**
     * Title and fragment for each tab, in pager order. The same list is handed to the adapter in
     * fillPager and is cleared at the start of every manifest load.
     */
    private var pages: MutableList<MutablePair<String, Fragment>> = ArrayList()
    private var continueWatchingTitle: String = ""
    /**
     * Saved and restored by Icepick across recreation; -1 means no tab has been selected, and
     * restoreLastSelectedTab then leaves the pager on its current item.
     */
    @State
    @JvmField
    var selectedTab: Int = -1

    override fun getManifestType(): String = "home"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_amc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTabs()
        setupViewPager()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the presenter exists, so selectedTab already holds the saved position
        // when tabs are later restored.
        Icepick.restoreInstanceState(this, savedInstanceState)

        presenter = HomeTabbedPresenter(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        Icepick.saveInstanceState(this, outState)
    }

    override fun onManifestLoaded2(currentManifest: Manifest) {
        // Clearing first keeps a repeated manifest load from stacking a second copy of every tab.
        pages.clear()
        showLoadingScreen(false)
        // A missing configs or modules list adds no pages, so the flow falls into the empty-list
        // branch below.
        currentManifest.configs?.modules?.forEach { it: Manifest.Module ->
            presenter?.preparePage(it.type, it)
        }

        // With no pages the adapter is only told that its list is now empty, so the pager shows no
        // tabs.
        if (isPagesListValid) {
            presenter?.fillPager()
        } else {
            pagerAdapter?.notifyDataSetChanged()
        }

        handleIntent()
    }

    private fun handleIntent() {
        val intent = activity?.intent
        // Only the first matching branch runs. The schedule check comes before the null-intent
        // check, so a schedule post navigates even without an intent, and a fragment-to-load extra
        // wins over search, landing and purchase.
        when {
            "schedule".equals(selectedPost?.postType, ignoreCase = true) -> {
                navigateToSchedule()
            }
            intent == null -> return
            intent.hasExtra("ADDITIONAL_EXTRAS")
                    && intent.extras?.getBundle("ADDITIONAL_EXTRAS")!!.containsKey("FRAGMENT_TO_LOAD") -> {
                loadFragmentFromIntent(intent)
            }
            intent.hasExtra("search") -> {
                openSearch()
            }
            intent.hasExtra("landing") -> {
                launchLanding(intent)
            }
            // A purchase request only opens the landing page for users without premiere
            intent.hasExtra("purchase") && !presenter?.isUserPremiere!! -> {
                launchLanding(intent)
            }
        }
    }

    /**
     * With a schedule post, the web view activity opens with that post under SELECTED_POST;
     * without one, LiveMobileFragment is loaded at index 0.
     */
    private fun navigateToSchedule() {
        val schedulePost: Post? = baseActivity?.getNavigationSchedulePost()
        val webViewNavigationActivity =
                if (schedulePost != null) WebViewNavigationMobileActivity.getIntent(context) else null

        when {
            webViewNavigationActivity == null -> baseActivity?.loadFragment(LiveMobileFragment::class.java, 0)
            else -> {
                webViewNavigationActivity.putExtra("SELECTED_POST", schedulePost as Serializable)
                startActivity(webViewNavigationActivity)
            }
        }
    }

    private fun loadFragmentFromIntent(intent: Intent) {
        // A value that is not a Class becomes null here and is still passed to loadFragment.
        val fragmentClass = intent.extras?.getBundle("ADDITIONAL_EXTRAS")?.getSerializable("FRAGMENT_TO_LOAD") as? Class<*>
        val extras = intent.extras
        if (extras != null) {
            // The key is removed and the extras are written back onto the activity's intent.
            // Because handleIntent runs after every manifest load, a later load will not load the
            // same fragment again.
            extras.getBundle("ADDITIONAL_EXTRAS")?.remove("FRAGMENT_TO_LOAD")
            intent.replaceExtras(extras)
        }
        activity!!.intent = intent
        baseActivity?.loadFragment(fragmentClass, 0)
    }

    private fun openSearch() {
        baseActivity?.let {
            // Opens the drawer from the start edge, then moves focus to its search field.
            it.drawer.openDrawer(GravityCompat.START)
            it.focusOnSearch()
        }
    }

    private fun launchLanding(intent: Intent) {
        baseActivity?.launchLandingPage(intent)
        val extras = intent.extras
        if (extras != null) {
            // Both keys are dropped after launching, so a later manifest load does not open the
            // landing page a second time, whether it came from a landing or a purchase extra.
            extras.remove("landing")
            extras.remove("purchase")
            intent.replaceExtras(extras)
        }
        activity!!.intent = intent
    }

    private fun setupTabs() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The position is stored so onSaveInstanceState can keep it and
                // restoreLastSelectedTab can return to it.
                AnalyticsManager.sendEvent(Upsell.SwimLane.ClickTab(mTabPosition = tab.position, selectedPost = selectedPost))
                selectedTab = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    companion object {
        fun newInstance(): HomeTabbedMobileFragment {
            return HomeTabbedMobileFragment()
        }
    }

    private fun setupViewPager() {
        pagerAdapter = HomePagerAdapter(childFragmentManager)
        homeViewPager.adapter = pagerAdapter
        tabLayout?.let {
            // Linking the tabs to the pager makes the tab titles follow the adapter's pages;
            // scrollable mode allows more tabs than fit on screen.
            it.setupWithViewPager(homeViewPager)
            it.tabMode = TabLayout.MODE_SCROLLABLE
            it.tabGravity = TabLayout.GRAVITY_CENTER
        }
    }

    override fun fillPager() {
        // The adapter receives the shared list itself, and tab styling is requested only after the
        // pages are set.
        pagerAdapter?.setPages(pages)
        presenter?.customizeEachTab()
    }

    override fun isPagesListValid(): Boolean = pages.isNotEmpty()

    override fun customizeTabs() {
        // Set custom font and spacing on the tabs
        MobileUtils.changeTabFont(tabLayout,
            FontCache.getTypeface(resources.getString(R.string.general_heavy), context))
        MobileUtils.setTabSpacing(tabLayout, resources.getDimensionPixelSize(R.dimen.tab_spacing))
    }

    override fun restoreLastSelectedTab() {
        if (selectedTab != -1) {
            // Runs only for a position that was actually recorded; the pager receives the raw
            // saved index.
            homeViewPager.currentItem = selectedTab
        }
    }

    override fun preparePageForPager(module: Manifest.Module) {
        addModulePage(module)
    }

    override fun addContinueWatchingTab(continueWatchingTabTitle: String) {
        // Appends at the end and refreshes the adapter immediately, independent of the fillPager
        // path.
        pages.add(MutablePair(continueWatchingTabTitle, ContinueWatchingMobileFragment.newInstance()))
        pagerAdapter?.notifyDataSetChanged()
    }

    /**
     * A module with id "continue-watching" becomes a continue-watching page and any other module a
     * swim lane page. Both get pages.size as their index, so with two pages already present the
     * new fragment gets index 2.
     */
    private fun addModulePage(module: Manifest.Module) {
        var swimLaneFragment: Fragment? = null
        val continueWatchingFragment: Fragment?
        var mutablePair: MutablePair<String, Fragment>? = null

        if (module.id == "continue-watching") {
            // Stored in a field so the continue-watching page added below uses the module's title,
            // or an empty string when the module has no display title.
            continueWatchingTitle = module.display?.title ?: ""
            continueWatchingFragment = ContinueWatchingMobileFragment.newInstance(pages.size, continueWatchingTitle)
        } else {
            swimLaneFragment = SwimLaneMobileFragment.newInstance(module, pages.size)
            continueWatchingFragment = null
        }

        if (swimLaneFragment != null && !containsFragment(swimLaneFragment)) {
            mutablePair = MutablePair(module.display?.title ?: "", swimLaneFragment)
        }

        mutablePair?.let { pages.add(it) }
        continueWatchingFragment?.let { pages.add(MutablePair(continueWatchingTitle, it)) }
    }

    private fun containsFragment(fragment: Fragment): Boolean {
        return pages.any { it: MutablePair<String, Fragment> -> it.second == fragment }
    }

    override fun getNielsenSection(): String {
        return getString(R.string.nielsen_static_section_home)
    }

    override fun handleConfigError(errorMessage: Throwable) {}
}
