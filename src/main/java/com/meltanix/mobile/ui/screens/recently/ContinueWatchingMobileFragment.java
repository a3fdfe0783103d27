/*
 * Shows the user's recently watched videos in a grid, or an empty-state message when there is
 * nothing to show or the lookup fails. onCreateView builds the adapter, reads the arguments and
 * sets the title. onViewCreated and each onStart then check the recently-watched store and, if it
 * has entries, fetch up to twelve posts by id and hand the sorted result to the adapter. Item
 * clicks from the adapter send analytics, an optional upsell event, and open the episode screen
 * with a resume flag.
 */
package com.meltanix.mobile.ui.screens.recently;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.SwimLaneEvent;
import com.dravetec.core.analytics.events.SwimlaneEventInput;
import com.dravetec.core.analytics.events.Upsell;
import com.dravetec.core.model.amcn.feeds.schema.Manifest;
import com.dravetec.core.model.amcn.feeds.schema.MetaResponse;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.recentlywatched.RecentlyWatchedManager;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.BaseMobileFragment;
import com.meltanix.mobile.ui.basecomponents.GridSpacingItemDecoration;
import com.meltanix.mobile.ui.screens.home.BaseSwimLaneAdapter;

import java.util.List;

public class ContinueWatchingMobileFragment extends BaseMobileFragment implements BaseSwimLaneAdapter.ContinueWatchingClickListener {

    @BindView(R.id.continue_watching_list)
    RecyclerView recyclerView;
    @BindView(R.id.continue_watching_title)
    TextView tvContinueWatchingTitle;
    @BindView(R.id.tv_empty_state)
    TextView tvEmptyState;

    private ContinueWatchingAdapter adapter;
    /**
     * Post read from the SELECTED_POST argument. When it is null the title is hidden, and
     * loadContent treats that as the tabbed-home case.
     */
    private Post selectedPost4;
    /**
     * This and secondaryExtra come from the ADDITIONAL_EXTRAS and SECONDARY_EXTRAS arguments and
     * are passed unchanged into the upsell click event.
     */
    private int additionalExtra;
    private String secondaryExtra;
    /**
     * Set only by loadContent. It decides whether item clicks also send the upsell click event.
     */
    private boolean upsellShown;

    public static ContinueWatchingMobileFragment newInstance() {
        return new ContinueWatchingMobileFragment();
    }

    /**
     * Stores both values under the keys that callManifestLoaded reads back, so they survive
     * fragment recreation in the arguments bundle.
     */
    public static ContinueWatchingMobileFragment newInstance(int additionalExtra, String secondaryExtra) {
        ContinueWatchingMobileFragment fragment = new ContinueWatchingMobileFragment();
        Bundle args = new Bundle();
        args.putInt("ADDITIONAL_EXTRAS", additionalExtra);
        args.putString("SECONDARY_EXTRAS", secondaryExtra);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "continue_watching";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_continue_watching, container, false);
        ButterKnife.bind(this, view);
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setContinueWatchingTitleTextColor(tvContinueWatchingTitle);
        this.tvEmptyState.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getSecondaryTextColor()));
        // Order matters: the adapter must exist before data arrives, and the arguments must be
        // read before restoreFromManifest checks selectedPost4.
        isPremierStatusDifferent();
        callManifestLoaded();
        restoreFromManifest();
        return view;
    }


    private void isPremierStatusDifferent() {
        this.adapter = new ContinueWatchingAdapter(false, this);
        int gridColumnCount = getResources().getInteger(R.integer.continue_watching_span_count);
        int mobileGridSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.mobile_continue_watching_item_spacing);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(gridColumnCount, mobileGridSpacing, true));
        recyclerView.setAdapter(adapter);
    }


    private void callManifestLoaded() {
        // Without arguments, as with the no-arg newInstance, the fields keep their defaults: a
        // null post, zero and null.
        if (getArguments() != null) {
            this.selectedPost4 = (Post) getArguments().getSerializable("SELECTED_POST");
            this.additionalExtra = getArguments().getInt("ADDITIONAL_EXTRAS");
            this.secondaryExtra = getArguments().getString("SECONDARY_EXTRAS");
        }
    }

    private void restoreFromManifest() {
        this.tvContinueWatchingTitle.setVisibility(this.selectedPost4 != null ? View.VISIBLE : View.GONE);
        if (this.selectedPost4 != null) {
            this.tvContinueWatchingTitle.setText(this.selectedPost4.getMeta().getAmcnFieldPostTitle());
        }
    }

    @Override
    protected void handleConfigError(Throwable throwable) {

    }

    /**
     * Without a selected post on the tabbed home page the content is not loaded here.
     */
    protected void loadContent() {
        // Example: with no selected post, on a channel that uses the tabbed home page, upsellShown
        // becomes true. Any selected post, or a channel without tabs, makes it false.
        if (selectedPost4 == null && AppClass.getChannelConfiguration().shouldUseTabbedHomePage()) {
            upsellShown = true;
        } else {
            upsellShown = false;
        }
    }

    @Override
    protected void onManifestLoaded2(Manifest manifest) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The recently-watched check runs here and again on every onStart, so the list reloads
        // each time the fragment starts after being stopped.
        registerConnectivityReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerConnectivityReceiver();
    }

    private void registerConnectivityReceiver() {
        RecentlyWatchedManager recentlyWatchedManager = RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get()));
        // With nothing to continue, the empty state is shown at once. Otherwise
        // unregisterConnectivityReceiver fetches the posts.
        if (!recentlyWatchedManager.isSomethingToContinueWatch()) {
            onNetworkAvailable();
        } else {
            unregisterConnectivityReceiver();
        }
    }

    private void unregisterConnectivityReceiver() {
        RecentlyWatchedManager manager = RecentlyWatchedManager.getInstance(PreferenceManager.getDefaultSharedPreferences(AppClass.get()));
        List<String> ids = manager.getRecentlyWatched();
        // Keeps only the first twelve ids. With 20 stored ids, indices 12 to 19 are cleared and 12
        // ids are requested. subList().clear() edits the returned list in place.
        if (ids.size() > 12) {
            ids.subList(12, ids.size()).clear();
        }
        // Success goes to loadVideosFromResponse. Any error is logged by callManifestFailed, which
        // then shows the empty state.
        feedsViewModel.getVideoByIds(ids).subscribe(response -> {
            loadVideosFromResponse(manager, response);
        }, this::callManifestFailed);
    }

    private void loadVideosFromResponse(RecentlyWatchedManager manager, MetaResponse response) throws Exception {
        if (response != null) {
            List<Post> posts = response.getMetaData().getPosts();
            List<Post> recentlyWatchedVideos = manager.sortRecentlyWatchedVideos(posts);
            // A null response and an empty sorted list both end in the empty-state message, not an
            // empty grid.
            if (!recentlyWatchedVideos.isEmpty()) {
                showVideoList();
                showVideos(recentlyWatchedVideos);
            } else {
                onNetworkAvailable();
            }
        } else {
            onNetworkAvailable();
        }
    }

    private void callManifestFailed(Throwable t) throws Exception {
        Logger.e(screenTag, "requestRecentlyWatchedVideos error", t);
        onNetworkAvailable();
    }

    private void showVideos(List<Post> videos) {
        adapter.setData(videos);
    }

    /**
     * Hides the grid and shows the message; showVideoList does the reverse. After either call,
     * exactly one of the two is visible.
     */
    private void onNetworkAvailable() {
        recyclerView.setVisibility(View.GONE);
        tvEmptyState.setVisibility(View.VISIBLE);
    }

    private void showVideoList() {
        recyclerView.setVisibility(View.VISIBLE);
        tvEmptyState.setVisibility(View.GONE);
    }

    @Override
    public void onSwimLaneItemClicked(Post post, int position, boolean needToResume) {
        // The click event always names home_page and passes -1, -1 and null as the other swim-lane
        // inputs.
        getAnalyticsController().onEvent(new SwimLaneEvent.Click("home_page", new SwimlaneEventInput(post, -1, -1, null)));

        // The upsell event goes out only when upsellShown is true, and position is the row index
        // in the adapter.
        sendUpsellClick(post, position);

        openEpisode(post, needToResume);
    }

    @Override
    public String getManifestType() {
        return "none";
    }

    /**
     * needToResume is true from the adapter's resume button and false from restart. The extras
     * also carry the show branding and mark the launch as coming from continue watching.
     */
    private void openEpisode(Post post, boolean needToResume) {
        Bundle extras = new Bundle();
        extras.putSerializable("branding", post.getMeta().getAmcnFieldShowBranding());
        extras.putBoolean("need_to_resume", needToResume);
        extras.putBoolean("from_continue_watching", true);
        getBaseActivity().navigateToActivity(post, "episode", extras);
    }

    private void sendUpsellClick(Post post, int position) {
        if (upsellShown) {
            AnalyticsManager.sendEvent(new Upsell.SwimLane.ClickItem(
                    post,
                    additionalExtra,
                    position,
                    secondaryExtra
            ));
        }
    }

    @Override
    public String getNielsenSection() {
        return getString(R.string.nielsen_static_section_recently_watched);
    }

    /**
     * Returns the inverse of upsellShown, so it is true until loadContent decides the upsell case
     * applies.
     */
    protected boolean isUpsellNotShown() {
        return !upsellShown;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the home page event on every resume, using the base fragment's selected post, not
        // selectedPost4.
        AnalyticsManager.sendPageEvent(getSelectedPost(), "home");
    }
}
