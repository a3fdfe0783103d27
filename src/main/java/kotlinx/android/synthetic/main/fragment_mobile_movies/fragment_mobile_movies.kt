// What the Kotlin Android Extensions compiler plugin generated for layout fragment_mobile_movies, which Kotlin 2 no longer has:
// one property per view id on a Fragment, looked up in its view (null when there is no view, as before).
package kotlinx.android.synthetic.main.fragment_mobile_movies

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.meltanix.mobile.R

/**
 * Null outside the fragment's view lifetime. Class.cast returns null rather than throwing for that
 * case.
 */
val Fragment.rv_movies get() = RecyclerView::class.java.cast(view?.findViewById(R.id.rv_movies))
val Fragment.tv_genre get() = TextView::class.java.cast(view?.findViewById(R.id.tv_genre))
val Fragment.tv_title get() = TextView::class.java.cast(view?.findViewById(R.id.tv_title))
