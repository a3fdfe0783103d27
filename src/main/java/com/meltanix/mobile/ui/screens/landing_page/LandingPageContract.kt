/*
 * Declares the landing page's presenter and view pair: the presenter decides whether to load, show
 * cached tabs or report an error, and the view carries out the screen actions it is told.
 */
package com.meltanix.mobile.ui.screens.landing_page

import com.dravetec.core.model.amcn.feeds.schema.Post

interface LandingPageContract {

	interface View {
		fun showNoPagesError()

		fun startLoadingLandingPageData()

		fun joinClick()

		fun learnMoreClick()

		fun proceedWithPurchaseFlow()

		fun fillLandingCarousel(pages: List<Post.Meta.AdFreeTab>)
	}

	interface Presenter {
		fun onDestroy()

		fun getLandingPageData()

		fun prepareDataForPages(adFreeTabs: List<Post.Meta.AdFreeTab>?)

		fun joinClick()

		fun learnMoreClick()

		fun checkIfNeedStartPurchase(needStartPurchase: Boolean)
	}
}
