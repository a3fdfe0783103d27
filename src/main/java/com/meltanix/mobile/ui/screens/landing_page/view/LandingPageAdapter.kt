/*
 * Feeds a ViewPager with one page per landing tab. With two or more tabs it adds a copy of the
 * last page before the first and a copy of the first page after the last. instantiateItem maps the
 * pager position back to a tab, inflates a page, picks the tab image whose ratio is closest to the
 * screen's and loads it with Glide, falling back to a placeholder URL on error. The buttons on
 * every page call the two constructor callbacks.
 */
package com.meltanix.mobile.ui.screens.landing_page.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import androidx.viewpager.widget.PagerAdapter

import com.dravetec.core.extensions.getPosterPlaceholderUrl
import com.dravetec.core.extensions.getWidePlaceHolderUrl
import com.dravetec.core.model.amcn.feeds.schema.Images.Image
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.meltanix.mobile.MobileAppClass
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.utils.MobileUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import kotlin.math.abs

class LandingPageAdapter(val onJoinTodayClicked: () -> Unit, val onLeanMoreClicked: () -> Unit) : PagerAdapter() {

	private var landingPages = mutableListOf<Post.Meta.AdFreeTab>()

	override fun getCount(): Int {
		val realCount = realCount
		// Example: three tabs give five pager pages; one tab gives one page with no copies, and
		// zero tabs give none.
		return if (realCount > 1) realCount + 2 else realCount
	}

	val realCount: Int
		get() = landingPages.size

	override fun instantiateItem(container: ViewGroup, position: Int): Any {
		val pagePosition = getActualPagePosition(position)
		val adFreeTab = landingPages[pagePosition]
		val view = LayoutInflater.from(container.context).inflate(R.layout.item_mobile_landing_page, container, false)
		bindPage(view, adFreeTab)
		container.addView(view)
		return view
	}

	/**
	 * Example with three tabs: pager positions 0, 1, 2, 3, 4 map to tabs 2, 0, 1, 2, 0. With one
	 * tab, position 0 maps to size - 1, which is 0.
	 */
	fun getActualPagePosition(pagerPosition: Int): Int {
		val size = realCount
		var result = pagerPosition
		when {
			result == 0 -> result = size - 1
			result == size + 1 -> result = 0
			else -> result--
		}
		return result
	}

	override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
		container.removeView(any as View)
	}

	/**
	 * instantiateItem returns the page view itself, so identity with that view is the test.
	 */
	override fun isViewFromObject(view: View, any: Any): Boolean {
		return view == any
	}


	/**
	 * Copies the given list, so later changes to the caller's list do not reach the pager.
	 */
	fun setLandingPages(landingPages: List<Post.Meta.AdFreeTab>) {
		this.landingPages.clear()
		this.landingPages.addAll(landingPages)
		notifyDataSetChanged()
	}

	private fun bindPage(view: View, adFreeTab: Post.Meta.AdFreeTab) {
		val backgroundImageView = view.findViewById<ImageView>(R.id.img_background)

		// When no image has both width and height, no background load is started.
		findBestImage(view.context, adFreeTab)?.let {
			val url = it.full
			loadBackground(url, backgroundImageView)
		}
		view.findViewById<View>(R.id.view_join_today).setOnClickListener { onJoinTodayClicked() }
		view.findViewById<View>(R.id.view_learn_more).setOnClickListener { onLeanMoreClicked() }
	}

	private fun loadBackground(imageUrl: String?, imageView: ImageView) {
		// A null URL loads nothing. Disk caching is off for this request, so a repeat load fetches
		// again unless Glide's memory cache still holds it.
		imageUrl?.let { url ->
			val requestBuilder: RequestBuilder<Drawable?> = Glide
				.with(imageView.context)
				.load(url)
				.diskCacheStrategy(DiskCacheStrategy.NONE)

			requestBuilder
				.placeholder(createLoadingPlaceholder(imageView.context))
				.error(createErrorRequest(imageView))
				.into(imageView)
		}
	}

	private fun createLoadingPlaceholder(context: Context): Drawable {
		val circleRadius = context.resources.getDimension(R.dimen.landing_circle_loading_radius)
		val circleStrokeWidth = context.resources.getDimension(R.dimen.landing_circle_loading_stroke_width)
		val circularProgressDrawable = CircularProgressDrawable(context)
		circularProgressDrawable.setCenterRadius(circleRadius)
		circularProgressDrawable.setStrokeWidth(circleStrokeWidth)
		circularProgressDrawable.setColorSchemeColors(Color.WHITE)
		circularProgressDrawable.start()
		return circularProgressDrawable
	}

	private fun createErrorRequest(imageView: ImageView): RequestBuilder<Drawable?> {
		return Glide.with(imageView.context)
			.load(getPlaceholderUrl(imageView.context))
			.format(DecodeFormat.PREFER_ARGB_8888)
	}

	/**
	 * Only a tablet in landscape gets the wide placeholder; phones in any orientation get the
	 * poster one.
	 */
	private fun getPlaceholderUrl(context: Context): String {
		val currentOrientation = context.resources.configuration.orientation
		return if (MobileAppClass.isTablet() && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWidePlaceHolderUrl()
		} else {
			getPosterPlaceholderUrl()
		}
	}

	/**
	 * Keeps the image whose ratio differs least from the screen ratio. Because the comparison is
	 * strict, a tie keeps the earlier image in getTabImages order. Images lacking width or height
	 * are skipped.
	 */
	private fun findBestImage(context: Context, adFreeTab: Post.Meta.AdFreeTab): Image? {
		var resultImage: Image? = null
		val images = getTabImages(adFreeTab)
		val screenRatio = MobileUtils.getScreenRatio(context)
		var minDiff = Float.MAX_VALUE
		for (image in images) {
			val imageWidth = image?.width
			val imageHeight = image?.height
			if (imageWidth != null && imageHeight != null) {
				val imageRatio = MobileUtils.getRatio(imageWidth.toFloat(), imageHeight.toFloat())
				val diff = abs(screenRatio - imageRatio)
				if (diff < minDiff) {
					minDiff = diff
					resultImage = image
				}
			}
		}
		return resultImage
	}

	/**
	 * The order here decides which image wins a ratio tie; any entry may be null.
	 */
	private fun getTabImages(adFreeTab: Post.Meta.AdFreeTab): List<Image?> {
		return mutableListOf(
			adFreeTab._720x1280,
			adFreeTab._750x1334,
			adFreeTab._768x1024,
			adFreeTab._1024x768,
			adFreeTab._1125x2436,
			adFreeTab._1280x720)
	}
}
