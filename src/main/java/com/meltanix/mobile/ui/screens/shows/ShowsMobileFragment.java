/*
 * Base fragment for a grid of shows fed by the manifest. onCreateView binds the views, sets the
 * title from callManifestLoaded, creates the adapter over the shared shows list and sets up the
 * grid. When the manifest arrives, each module of the type returned by isPremierStatusDifferent
 * passes its layout to the adapter and starts a content load. The loaded posts are sorted by
 * poster title and replace the list, load failures show the error fragment, and clicks navigate to
 * the show.
 */
package com.meltanix.mobile.ui.screens.shows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;
import com.meltanix.mobile.ui.basecomponents.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class ShowsMobileFragment extends BaseMobileFragment implements BaseShowsAdapter.ShowClickListener {

    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place rather
     * than reassigned.
     */
    private ArrayList<Post> shows = new ArrayList<>();
    private BaseShowsAdapter adapter;

    @BindView(R.id.allShowsTitle)
    TextView tvAllShows;

    @BindView(R.id.rvAllShows)
    RecyclerView rvAllShows;

    private Comparator<Post> postComparator = ShowsMobileFragment::comparePosters;

    /**
     * Orders by the slot_1 text of the layout_poster layout using String.compareTo, which is
     * case-sensitive. For example, "Zoo" sorts before "apple" because 'Z' (90) is below 'a' (97).
     */
    private static int comparePosters(Post post, Post post1){
        String title = Util.getTextValue(post, "layout_poster", "slot_1");
        String otherTitle = Util.getTextValue(post1, "layout_poster", "slot_1");
        return title.compareTo(otherTitle);
    }
    //region Override
    protected abstract BaseShowsAdapter createAdapter(ArrayList<Post> mPosts, BaseShowsAdapter.ShowClickListener listener);

    protected abstract String callManifestLoaded();
    protected abstract String isPremierStatusDifferent();

    /**
     * This relies on the adapter, which only onCreateView assigns. Every matching module sets the
     * layout key and starts its own load, and each finished load replaces the whole list.
     */
    @Override
    protected void onManifestLoaded2(@NonNull Manifest manifest) {
        Logger.d("test_navigation", "callManifestLoaded AllShowMobile");
        for(int i = 0; i< manifest.getConfigs().getModules().size(); i++) {
            Manifest.Module module = manifest.getConfigs().getModules().get(i);
            if (module.getType().equals(isPremierStatusDifferent())) {
                adapter.setLayoutKey(module.getDisplay().getLayout());
                loadContent(module).subscribe(this::onContentLoaded, this::callManifestFailed);
            }
        }
    }

    private void onContentLoaded(@NonNull MetaData metaData) throws Exception {
        ArrayList<Post> posts = metaData.getPosts();
        // The list from getPosts is sorted in place before it is copied into shows.
        Collections.sort(posts, postComparator);
        shows.clear();
        shows.addAll(posts);
        adapter.notifyDataSetChanged();
        // Resets the scroll so a reloaded list starts at the top. The layout manager exists
        // because restoreFromManifest set it during onCreateView.
        rvAllShows.getLayoutManager().scrollToPosition(0);
        // An empty result shows the error fragment, but the loading screen is still hidden below.
        if (shows.size() == 0) {
            showErrorFragment(null);
        }
        showLoadingScreen(false);
    }
    private void callManifestFailed(Throwable throwable) throws Exception {
        showErrorFragment(throwable);
    }
    //endregion

    @Override
    protected void handleConfigError(Throwable throwable) {
        showErrorFragment(throwable);
    }

    //region LifeCycle
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mobile_all_shows, container, false);
        ButterKnife.bind(this, root);
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setAllShowsTitleTextColor(tvAllShows);
        tvAllShows.setText(callManifestLoaded());
        adapter = createAdapter(shows, this);
        rvAllShows.setAdapter(adapter);
        restoreFromManifest();
        return root;
    }

    private void restoreFromManifest() {
        int spacing;
        // The column count and spacing come from resources, and the decoration and the layout
        // manager share the same span count.
        int spanCount = getResources().getInteger(R.integer.all_shows_span_count);
        spacing = (int) getResources().getDimension(R.dimen.all_shows_grid_spacing);
        rvAllShows.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
        rvAllShows.setLayoutManager(gridLayoutManager);
        rvAllShows.setHasFixedSize(true);
    }
    //endregion


    //region ShowClickListener Implementation
    @Override
    public void onShowClicked(Post show) {
        getBaseActivity().navigateToActivity(show);
    }
    //endregion
}
