/*
 * Holds the landing tabs between calls and steers a nullable view. Cached tabs go straight to the
 * carousel, otherwise the view is asked to load, and loaded tabs come back through
 * prepareDataForPages.
 */
package com.meltanix.mobile.ui.screens.landing_page.presenter

import com.dravetec.core.model.amcn.feeds.schema.Post
import com.meltanix.mobile.ui.screens.landing_page.LandingPageContract

class LandingPagePresenter(view: LandingPageContract.View?)
	: LandingPageContract.Presenter {

	private val adFreeTabs: MutableList<Post.Meta.AdFreeTab> = mutableListOf()

	/**
	 * After this every call does nothing, since each method reaches the view through a null-safe
	 * call.
	 */
	override fun onDestroy() {
		view = null
	}

	var view: LandingPageContract.View? = view

	override fun getLandingPageData() {
		view?.let {
			if (adFreeTabs.isNotEmpty()) {
				it.fillLandingCarousel(adFreeTabs)
			} else {
				it.startLoadingLandingPageData()
			}
		}
	}

	/**
	 * A null or empty list keeps the old cache and shows the error; otherwise the cache is
	 * replaced, not appended to.
	 */
	override fun prepareDataForPages(pages: List<Post.Meta.AdFreeTab>?) {
		view?.let {
			if (pages.isNullOrEmpty()) {
				it.showNoPagesError()
			} else {
				this.adFreeTabs.clear()
				this.adFreeTabs.addAll(pages)
				it.fillLandingCarousel(this.adFreeTabs)
			}
		}
	}

	override fun joinClick() {
		view?.joinClick()
	}

	override fun learnMoreClick() {
		view?.learnMoreClick()
	}

	override fun checkIfNeedStartPurchase(needStartPurchase: Boolean) {
		if (needStartPurchase) {
			view?.proceedWithPurchaseFlow()
		}
	}
}
