/*
 * Loads the movies module from the manifest, then lists its posts sorted by the text in the
 * "layout_video"/"slot_1" field and lets the user filter them by genre through a picker dialog.
 * onManifestLoaded hands each "content-list-filter" module to loadModule, which sorts the posts,
 * builds per-genre counts, feeds the adapter and then picks a genre. selectGenre is the single
 * path that changes currentGenre, updates the genre label and applies the adapter filter.
 * currentGenre is saved in the instance state, and onCreate reattaches this fragment as listener
 * to a picker that already exists under genresPickerTag.
 */
package com.meltanix.mobile.ui.screens.movies

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravetec.core.analytics.controllers.AnalyticsManager
import com.dravetec.core.analytics.events.MoviePageFilter
import com.dravetec.core.analytics.events.SwimLaneEvent
import com.dravetec.core.analytics.events.SwimlaneEventInput
import com.dravetec.core.adobe.SharedAuthModelImpl
import com.dravetec.core.model.amcn.feeds.schema.Manifest
import com.dravetec.core.model.amcn.feeds.schema.Post
import com.dravetec.core.utils.Util
import com.meltanix.mobile.MobileAppClass
import com.meltanix.mobile.R
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment
import com.meltanix.mobile.ui.basecomponents.overlay.BaseMobilePickerFragment

import kotlinx.android.synthetic.main.fragment_mobile_movies.*

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashMap
import java.util.Locale

class MoviesMobileFragment : BaseMobileFragment(), BaseMobilePickerFragment.ItemSelectListener<Genre> {

    private var allGenreLabel: String = ""
    private var otherGenreLabel: String = ""
    private var currentGenre: Genre? = null
    private var posts: MutableList<Post> = ArrayList()
    private var genres: MutableList<Genre> = ArrayList()

    /**
     * Lazy creation reads allGenreLabel and otherGenreLabel once, so both must already be set in
     * onCreate before anything first touches the adapter.
     */
    private val moviesAdapter by lazy {
        MoviesMobileAdapter(context, SharedAuthModelImpl.entitlements, allGenreLabel, otherGenreLabel) {
            baseActivity?.navigateToActivity(it)
            analyticsController.onEvent(SwimLaneEvent.Click("movies_page", SwimlaneEventInput(it, -1, -1, null)))
        }
    }

    private val selectedGenreStateKey = "selected_genre"
    private val genresPickerTag = "genres_picker"
    // Minimum number of posts before the genre label is shown
    private val genreLabelMinPosts = 20

    override fun getManifestType(): String = "movies"
    override fun getScreenName(): String = "all_movies"

    /**
     * Returns 1 whenever t2 is the all-genres label, so that label is placed before t1; every
     * other pair is compared alphabetically with case ignored, e.g. "drama" before "Horror".
     */
    private val genreComparator = Comparator<Genre> { t1, t2 ->
        when {
            t2.genre.equals(allGenreLabel, ignoreCase = true) -> 1
            else -> {
                t1.genre.lowercase(Locale.getDefault()).compareTo(t2.genre.lowercase(Locale.getDefault()))
            }
        }
    }


    private val moviePostComparator = Comparator<Post> { t1, t2 ->
        Util.getTextValue(t1, "layout_video", "slot_1").compareTo(Util.getTextValue(t2, "layout_video", "slot_1"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        otherGenreLabel = resources.getString(R.string.other_genre_label)
        allGenreLabel = resources.getString(R.string.all_genre_label)
        // The restored genre is used only if the loaded list yields no genres, because
        // callManifestLoaded otherwise selects the first genre.
        savedInstanceState?.let {
            currentGenre = it.getSerializable(selectedGenreStateKey) as? Genre
        }
        (childFragmentManager.findFragmentByTag(genresPickerTag) as? GenresMobilePickerFragment)?.setOnItemSelectListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        currentGenre?.let {
            outState.putSerializable(selectedGenreStateKey, it)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onManifestLoaded(currentManifest: Manifest) {
        currentManifest.configs?.modules?.forEach { module ->
            when (module.type) {
                "content-list-filter" -> {
                    moviesAdapter.setLayoutKey(module.display?.layout)
                    tv_title?.text = module.display?.title
                    loadModule(module)
                }
            }
        }
    }

    private fun loadModule(module: Manifest.Module) {
        // The subscription goes through addDisposable, and errors show the error fragment instead
        // of the list.
        addDisposable(loadContent(module).subscribe({ data ->
            posts = data.posts
            // With an empty result the adapter, genres and analytics stay untouched and only the
            // loading screen is hidden.
            if (posts.isNotEmpty()) {
                sortAndBuildGenres(posts)
                moviesAdapter.setData(posts)
                callManifestLoaded()
                AnalyticsManager.sendMoviesPageEvent()
            }
            showLoadingScreen(false)
        }, {
            showErrorFragment(it)
        }))
    }

    private fun sortAndBuildGenres(list: MutableList<Post>) {
        // Sorts the list in place, so the posts field and the adapter share this order.
        Collections.sort(list, moviePostComparator)
        genres = buildGenres(list)
        Collections.sort(genres, genreComparator)
    }

    /**
     * When posts are present, buildGenres always adds the all-genres entry, and after sorting that
     * is normally the first genre selected here.
     */
    private fun callManifestLoaded() {
        if (genres.isNotEmpty()) {
            selectGenre(genres.first())
        } else {
            currentGenre?.let { selectGenre(it) }
        }
    }

    override fun handleConfigError(error: Throwable) {
        showErrorFragment(error)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mobile_movies, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MobileAppClass.uiAdaptersProvider?.provideColorsAdapter()?.setMoviesTitleTextColors(tv_title, tv_genre)
        MobileAppClass.uiAdaptersProvider?.provideColorsAdapter()?.setMovieGenresArrowColor(tv_genre)
        registerConnectivityReceiver()
        unregisterConnectivityReceiver()
    }

    /**
     * Counts posts per genre, starting with the all-genres entry set to the total. For example,
     * posts with genres Drama, Drama and an empty value give All=3, Drama=2, Other=1. Insertion
     * order is kept, and the result is also stored in the genres field.
     */
    private fun buildGenres(posts: List<Post>): MutableList<Genre> {
        val newGenres = LinkedHashMap<String, Int>()
        newGenres[allGenreLabel] = posts.size
        posts.forEach { post ->
            val genreName = post.meta?.amcnFieldVideoGenre?.takeIf { it.isNotEmpty() } ?: otherGenreLabel
            val genreCount = newGenres[genreName]
            newGenres[genreName] = if (genreCount != null) genreCount + 1 else 1
        }
        genres = newGenres.toGenreList()
        return genres
    }

    private fun LinkedHashMap<String, Int>.toGenreList(): MutableList<Genre> {
        return mutableListOf<Genre>().apply {
            this@toGenreList.forEach { (genre, count) ->
                add(Genre(genre, count))
            }
        }
    }

    private fun selectGenre(genre: Genre) {
        // Selecting the genre that is already current does nothing, so the list is not filtered
        // again and does not scroll back.
        if (currentGenre != genre) {
            currentGenre = genre
            restoreFromManifest()
            filterMovies(genre)
        }
    }

    private fun filterMovies(genre: Genre?) {
        // The genre name is used as the filter text, and null is passed when there is no genre.
        moviesAdapter.filter.filter(genre?.genre)
        // Scrolls back to the top only when the adapter reports items.
        if (moviesAdapter.itemCount > 0) {
            rv_movies?.smoothScrollToPosition(0)
        }
    }

    private fun restoreFromManifest() {
        // The genre label appears only when there are at least 20 posts in total, e.g. 19 posts
        // keep it hidden.
        if (posts.size >= genreLabelMinPosts) {
            tv_genre?.text = currentGenre?.genre
            tv_genre?.visibility = View.VISIBLE
        } else {
            tv_genre?.visibility = View.GONE
        }
    }

    /**
     * Attaches the shared adapter to the list; onViewCreated calls this before setting up the
     * genre click handler.
     */
    private fun registerConnectivityReceiver() {
            rv_movies?.adapter = moviesAdapter
            rv_movies?.setHasFixedSize(true)
    }

    private fun unregisterConnectivityReceiver() {
        tv_genre.setOnClickListener {
            // Each tap creates a new picker from the current genres and selection, registered
            // under genresPickerTag so onCreate can find it again.
            val genresPickerFragment = GenresMobilePickerFragment.newInstance(genres as ArrayList<Genre>, currentGenre, null)
            genresPickerFragment.setOnItemSelectListener(this)
            genresPickerFragment.show(childFragmentManager, genresPickerTag)
        }
    }

    override fun onItemSelected(selectedItem: Genre) {
        // The filter event is sent before selectGenre, so it is also sent when the user picks the
        // genre that is already current.
        AnalyticsManager.sendEvent(MoviePageFilter(selectedItem.genre, selectedPost))
        selectGenre(selectedItem)
    }

    override fun onResume() {
        super.onResume()
        sendScreenEventForPost(selectedPost)
    }

    companion object {
        fun newInstance(): MoviesMobileFragment {
            return MoviesMobileFragment()
        }
    }
}
