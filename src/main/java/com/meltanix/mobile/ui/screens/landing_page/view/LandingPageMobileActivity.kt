/*
 * Hosts the landing page fragment without a toolbar, building it from the landing page number and
 * purchase flag carried in the launching intent.
 */
package com.meltanix.mobile.ui.screens.landing_page.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.ui.BaseFragment
import com.meltanix.mobile.MobileAppClass
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity

open class LandingPageMobileActivity : BaseMobileActivity() {

    companion object {
        const val REQUEST_CODE_LANDING_PAGE = 40

        /**
         * Tablets are sent to LandingPageTabletActivity. The returned intent carries no extras, so
         * the defaults below apply unless the caller adds them.
         */
        fun getIntent(context: Context) = if (MobileAppClass.isTablet())
            Intent(context, LandingPageTabletActivity::class.java)
            else Intent(context, LandingPageMobileActivity::class.java)
    }

    private var landingPage = 1

    private var purchaseFlow = false

    override fun getMainFragment(post: Post?): BaseFragment? {
        return LandingPageMobileFragment.newInstance(landingPage, purchaseFlow)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Extras are read before super.onCreate; missing extras leave landing page 1 and the
        // purchase flow off.
        intent?.let {
            landingPage = it.getIntExtra("landing", 1)
            purchaseFlow = it.getBooleanExtra("purchase", false)
        }
        super.onCreate(savedInstanceState)
    }

    override fun hideSignInButton() = true

    override fun isToolbarVisible(): Boolean = false

    override fun isReturnNavigation() = true

    override fun shouldShowCastMiniControls() = false
}
