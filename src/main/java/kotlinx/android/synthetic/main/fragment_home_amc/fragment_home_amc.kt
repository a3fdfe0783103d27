// What the Kotlin Android Extensions compiler plugin generated for layout fragment_home_amc, which Kotlin 2 no longer has:
// one property per view id on a Fragment, looked up in its view (null when there is no view, as before).
package kotlinx.android.synthetic.main.fragment_home_amc

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.meltanix.mobile.R

/**
 * Class.cast passes null through, so this is null before onCreateView and after onDestroyView. A
 * view of another type under this id throws ClassCastException.
 */
val Fragment.tabLayout get() = TabLayout::class.java.cast(view?.findViewById(R.id.tabLayout))
val Fragment.homeViewPager get() = ViewPager::class.java.cast(view?.findViewById(R.id.homeViewPager))
