// What the Kotlin Android Extensions compiler plugin generated for layout fragment_landing_page_mobile, which Kotlin 2 no longer has:
// one property per view id on a Fragment, looked up in its view (null when there is no view, as before).
package kotlinx.android.synthetic.main.fragment_landing_page_mobile

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.screens.landing_page.view.LandingPageActionOverlayView
import com.meltanix.mobile.ui.utils.PageIndicator

/**
 * Each read searches the view tree again. Keep the result in a local when it is used several times
 * in a row.
 */
val Fragment.landing_page_view_pager get() = ViewPager::class.java.cast(view?.findViewById(R.id.landing_page_view_pager))
val Fragment.pager_indicator get() = PageIndicator::class.java.cast(view?.findViewById(R.id.pager_indicator))
/**
 * Null whenever the fragment has no view, so callers in late callbacks must allow for null.
 */
val Fragment.landing_action_overlay get() = LandingPageActionOverlayView::class.java.cast(view?.findViewById(R.id.landing_action_overlay))
val Fragment.img_close_icon get() = ImageView::class.java.cast(view?.findViewById(R.id.img_close_icon))
