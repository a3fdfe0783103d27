/*
 * Splits one list of search results into three pages by post type (episodes, movies, extras), each
 * shown as a grid RecyclerView backed by its own SearchMobileAdapter. updateResults replaces the
 * shared results list, pushes a freshly filtered sublist into each adapter, notifies the pager and
 * then rebuilds the custom view of every tab. Page titles are recomputed by filtering the current
 * results again and appending the count. The page count comes from the search_tabs string array,
 * so any position past 2 falls back to the extras adapter and unfiltered results.
 */
package com.meltanix.mobile.ui.screens.search;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.GridSpacingItemDecoration;
import com.meltanix.mobile.ui.basecomponents.uiadapters.ColorsAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SearchPagerAdapter extends PagerAdapter {
    /**
     * These indices must match the order of the search_tabs array, because titles come from
     * tabTitles[position] while adapters and filters are chosen by these constants.
     */
    private static final int episodeTabIndex = 0;
    private static final int movieTabIndex = 1;
    private static final int extrasTabIndex = 2;

    private final TabLayout tabLayout;
    /**
     * Appended to the tab title, e.g. a count of 3 becomes " (3)".
     */
    private static final String countFormat = " (%d)";
    private Context context;
    private SearchMobileAdapter episodeAdapter;
    private SearchMobileAdapter extrasAdapter;
    private SearchMobileAdapter movieAdapter;
    private ColorsAdapter colorsAdapter;
    /**
     * Shared source for every page filter; cleared and refilled in place by updateResults.
     */
    private List<Post> results = new ArrayList<>();
    private String[] tabTitles;

    SearchPagerAdapter(Context context, TabLayout tabLayout, SearchMobileAdapter.SearchItemClickListener searchItemClickListener) {
        this.context = context;
        this.tabLayout = tabLayout;
        // The array length is the page count returned by getCount.
        tabTitles = context.getResources().getStringArray(R.array.search_tabs);
        episodeAdapter = new SearchMobileAdapter(searchItemClickListener);
        extrasAdapter = new SearchMobileAdapter(searchItemClickListener);
        movieAdapter = new SearchMobileAdapter(searchItemClickListener);
        colorsAdapter = MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The inflated root is cast to RecyclerView in configurePage, so layout_search_list must
        // have a RecyclerView as its root.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_list, collection, false);
        configurePage((RecyclerView) view, position);
        // The view itself is returned as the page key, which is why isViewFromObject compares by
        // identity.
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Filters the whole result list again on each call, so title cost grows with the number of
        // results.
        final int size = getPostsForPage(position).size();
        return buildTabTitle(position, size);
    }

    String getTabTitle(int position) {
        return tabTitles[position];
    }

    public void updateResults(List<Post> results) {
        this.results.clear();
        this.results.addAll(results);
        // Each adapter receives a new list built by filterByPostType, not a view of this.results.
        episodeAdapter.set(getPostsForPage(episodeTabIndex));
        extrasAdapter.set(getPostsForPage(extrasTabIndex));
        movieAdapter.set(getPostsForPage(movieTabIndex));
        notifyDataSetChanged();

        // custom tab views are applied after the data set change has been notified
        applyTabCustomViews();
    }

    private void applyTabCustomViews() {
        // Loops over the TabLayout's own tab count, not getCount, and each pass replaces any
        // earlier custom view with a newly inflated TextView.
        for (int tabIndex = 0; tabIndex < tabLayout.getTabCount(); tabIndex++) {
            // Inflated without a parent, so the tab supplies its own layout parameters when the
            // view is attached.
            final TextView tabView = (TextView) LayoutInflater.from(context).inflate(R.layout.mobile_search_tab, null);
            colorsAdapter.setSearchTabColors(tabView);
            tabLayout.getTabAt(tabIndex).setCustomView(tabView);
        }
    }

    private void configurePage(RecyclerView pageRecycler, int position) {
        // Converts 16dp to pixels for the grid gaps, e.g. 40 px at a display density of 2.5.
        final int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F,
                context.getResources().getDisplayMetrics());
        final int spanCount = context.getResources().getInteger(R.integer.search_span_count);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, GridLayoutManager
                .VERTICAL, false);
        // Each page view is freshly inflated, so only one spacing decoration is ever added to a
        // given RecyclerView.
        pageRecycler.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
        pageRecycler.setLayoutManager(layoutManager);
        pageRecycler.setAdapter(getAdapterForPage(position));
    }

    private SearchMobileAdapter getAdapterForPage(int pageIndex) {
        switch (pageIndex) {
            case episodeTabIndex:
                return episodeAdapter;
            case extrasTabIndex:
                return extrasAdapter;
            case movieTabIndex:
                return movieAdapter;
            // Unknown positions reuse the extras adapter, matching the fallback order of no other
            // page.
            default:
                return extrasAdapter;
        }
    }

    private List<Post> getPostsForPage(int pageIndex) {
        switch (pageIndex) {
            case episodeTabIndex:
                return filterByPostType(results, getEpisodePostTypes());
            case extrasTabIndex:
                return filterByPostType(results, getExtrasPostTypes());
            case movieTabIndex:
                return filterByPostType(results, getMoviePostTypes());
            default:
                // Unknown positions get every result, unfiltered.
                return results;
        }
    }

    /**
     * A new set is built on every call; these sets are the only place the post-type strings for
     * each page are defined.
     */
    private Set<String> getEpisodePostTypes() {
        Set<String> supportedTypes = new HashSet<>();
        supportedTypes.add("video_episode");
        return supportedTypes;
    }

    private Set<String> getExtrasPostTypes() {
        Set<String> supportedTypes = new HashSet<>();
        supportedTypes.add("video_extra");
        supportedTypes.add("season_extras");
        return supportedTypes;
    }

    private Set<String> getMoviePostTypes() {
        Set<String> supportedTypes = new HashSet<>();
        supportedTypes.add("video_movie");
        return supportedTypes;
    }

    /**
     * Keeps the source order and drops posts whose type is not in the set; an empty source yields
     * an empty list.
     */
    private List<Post> filterByPostType(List<Post> sourceList, Set<String> supportedPostTypes) {
        List<Post> filteredList = new ArrayList<>();
        for (Post post : sourceList) {
            if (supportedPostTypes.contains(post.getPostType())) {
                filteredList.add(post);
            }
        }

        return filteredList;
    }

    /**
     * Produces tabTitles[pageIndex] followed by the count, e.g. two matching posts give the title
     * plus " (2)".
     */
    private String buildTabTitle(int pageIndex, int postCount) {
        StringBuilder tabTitleBuilder = new StringBuilder();
        tabTitleBuilder.append(tabTitles[pageIndex]);
        tabTitleBuilder.append(String.format(countFormat, postCount));

        return tabTitleBuilder.toString();
    }
}
