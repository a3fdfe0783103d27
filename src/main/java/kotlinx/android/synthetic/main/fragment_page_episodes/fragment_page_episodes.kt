// What the Kotlin Android Extensions compiler plugin generated for layout fragment_page_episodes, which Kotlin 2 no longer has:
// one property per view id on a Fragment, looked up in its view (null when there is no view, as before).
package kotlinx.android.synthetic.main.fragment_page_episodes

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.mobile.R

/**
 * Found in the fragment's view on each access, and null when it has none.
 */
val Fragment.rvEpisodes get() = RecyclerView::class.java.cast(view?.findViewById(R.id.rvEpisodes))
val Fragment.tvSeasonShow get() = TextView::class.java.cast(view?.findViewById(R.id.tvSeasonShow))
