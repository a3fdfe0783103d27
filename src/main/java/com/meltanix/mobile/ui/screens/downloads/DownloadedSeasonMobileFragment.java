/*
 * Shows the downloaded episodes of one season, taken from the Serializable season in the fragment
 * arguments. Two CursorLoaders feed onLoadFinished: id 0 reads the download engine's content URI
 * and id 1 its expired URI. onLoadFinished waits until both cursors are held and open, then merges
 * them and maps the rows to episodes for this season's pid before handing them to the adapter. A
 * download observer, registered only between onResume and onPause, refreshes the list when a
 * download completes. Taps on an episode, its download icon or the more-episodes link lead to
 * navigation or a dialog.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.dravetec.downloads.DownloadEngine;
import com.dravetec.downloads.DownloadObserver;
import com.meltanix.mobile.R;
import com.meltanix.mobile.model.downloads.DownloadedEpisode;
import com.meltanix.mobile.model.downloads.DownloadedSeason;
import com.meltanix.mobile.ui.basecomponents.BaseActivityFragment;
import com.meltanix.mobile.ui.basecomponents.GridSpacingItemDecoration;
import com.meltanix.mobile.ui.utils.DownloadUtils;

import java.util.HashMap;

public class DownloadedSeasonMobileFragment extends BaseActivityFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        DownloadedSeasonMobileAdapter.DownloadedEpisodeListener {

    /**
     * Column list requested by both CursorLoaders, so rows from the content and expired cursors
     * come back with the same columns.
     */
    private static final String[] PROJECTION = new String[]{
            "STUB", "STUB", "STUB", "STUB", "STUB"
    };

    @BindView(R.id.downloaded_show_name)
    TextView seasonTitle;
    @BindView(R.id.downloaded_season)
    TextView downloadedSeason;
    @BindView(R.id.downloaded_episodes)
    RecyclerView downloadedEpisodesList;
    @BindView(R.id.more_episodes)
    TextView moreEpisodes;
    @BindView(R.id.empty_state)
    TextView emptyState;

    private DownloadedSeason season;

    private DownloadedSeasonMobileAdapter adapter;

    /**
     * Latest cursor from loader 0 (content URI); set in onLoadFinished and cleared in
     * onLoaderReset.
     */
    private Cursor contentCursor;
    /**
     * Latest cursor from loader 1 (expired URI); the merged list is only built while both cursor
     * fields are non-null and open.
     */
    private Cursor expiredCursor;

    /**
     * Completion callbacks are moved onto the UI thread because adapter notifications must run
     * there.
     */
    private DownloadObserver downloadObserver = new DownloadObserver() {

        private void notifyAdapterChanged() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDownloadCompleted(String pid) {
            getBaseActivity().runOnUiThread(this::notifyAdapterChanged);
        }
    };

    /**
     * Stores the season under the same key that onCreate reads back, so the season is restored
     * from the arguments when the fragment is re-created.
     */
    public static DownloadedSeasonMobileFragment newInstance(DownloadedSeason season) {
        Bundle args = new Bundle();
        args.putSerializable("extra_season", season);
        DownloadedSeasonMobileFragment fragment = new DownloadedSeasonMobileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            season = (DownloadedSeason) getArguments().getSerializable("extra_season");
        }

        this.adapter = new DownloadedSeasonMobileAdapter(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each loader starts only if the engine reports a non-null URI. A loader that exists but
        // was reset gets restartLoader so a fresh one is built. Otherwise initLoader either reuses
        // a live loader, redelivering its last cursor, or creates a new one.
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        Loader loader0 = loaderManager.getLoader(0);
        if (DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getContentURI() != null) {
            if (loader0 != null && loader0.isReset()) {
                loaderManager.restartLoader(0, null, this);
            } else {
                loaderManager.initLoader(0, null, this);
            }
        }

        Loader loader1 = loaderManager.getLoader(1);
        if (DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getExpiredURI() != null) {
            if (loader1 != null && loader1.isReset()) {
                loaderManager.restartLoader(1, null, this);
            } else {
                loaderManager.initLoader(1, null, this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows so that download states which changed while paused show up before the
        // observer starts reporting new completions.
        adapter.notifyDataSetChanged();
        DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).addDownloadObserver(downloadObserver);
    }

    @Override
    public void onPause() {
        // Unregistering before super keeps completion callbacks from touching the adapter while
        // the fragment is not resumed.
        DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).removeDownloadObserver(downloadObserver);
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_downloaded_season, container, false);
        ButterKnife.bind(this, view);
        Util.setTextColor(seasonTitle, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(downloadedSeason, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());

        if (this.season != null) {
            seasonTitle.setText(this.season.getShowName());

            // An empty season name hides the season label and the more-episodes link. The
            // statement after this block then sets the link's visibility again from network state
            // alone.
            final String season = this.season.getSeason();
            if (TextUtils.isEmpty(season)) {
                downloadedSeason.setVisibility(View.GONE);
                moreEpisodes.setVisibility(View.GONE);
            } else {
                downloadedSeason.setText(season);
            }
        }

        moreEpisodes.setVisibility(Util.isNetworkAvailable() ? View.VISIBLE : View.GONE);

        // set up the RecyclerView
        final int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        int spanCount = getResources().getInteger(R.integer.downloads_span_count);
        // The decoration spaces spanCount columns by the 24dp computed above, e.g. 48px at density
        // 2.0.
        downloadedEpisodesList.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacingInPixels, false));
        downloadedEpisodesList.setAdapter(adapter);
        return view;
    }

    @Override
    protected boolean isAuthCheckRequired() {
        // Tells the base fragment that this screen needs no auth check.
        return false;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Id 0 queries the content URI and any other id, here 1, the expired URI. Both use the
        // shared projection and a descending sort.
        Uri uri = id == 0 ? DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getContentURI() : DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getExpiredURI();
        return new CursorLoader(getContext(), uri, PROJECTION, null, null, "STUB DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {
        // Setting the notification URI lets the cursor watch that URI, so the loader can reload
        // when the engine's data changes. The cursor is kept per loader id.
        if (loader.getId() == 0) {
            data.setNotificationUri(getBaseActivity().getContentResolver(), DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getContentURI());
            this.contentCursor = data;
        } else {
            data.setNotificationUri(getBaseActivity().getContentResolver(), DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getExpiredURI());
            this.expiredCursor = data;
        }

        // The list is built only once both cursors are present and open. MergeCursor returns
        // content rows first, then expired rows; e.g. 3 content and 2 expired rows read as 5 rows,
        // with indices 0–2 from content. The episodes kept are those for this season's pid, and
        // the item count then picks the empty state or the list.
        if (this.contentCursor != null && this.expiredCursor != null && !this.contentCursor.isClosed() && !this.expiredCursor.isClosed()) {
            final Cursor cursor = new MergeCursor(new Cursor[]{this.contentCursor, this.expiredCursor});
            adapter.setData(DownloadUtils.mapCursorToEpisodes(cursor, season.getPid()));
            if (adapter.getItemCount() == 0) {
                postEmptyState();
            } else {
                postShowContent();
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the reference to the cursor the loader is releasing and shows the empty state; the
        // adapter keeps its last mapped episodes.
        if (loader.getId() == 0) {
            this.contentCursor = null;
        } else {
            this.expiredCursor = null;
        }
        postEmptyState();
    }

    @Override
    public void onDownloadedEpisodeClicked(DownloadedEpisode episode) {
        final Bundle extras = new Bundle();
        // Marks the destination as opened from the downloads screen.
        extras.putBoolean("FROM_DOWNLOADS", true);
        getBaseActivity().navigateToActivity(episode.getPost(), episode.getPost().getPostType(), extras, true);
    }

    @Override
    public void onDownloadIconClicked(DownloadedEpisode episode) {
        // The dialog is shown through the child fragment manager with no tag, so it belongs to
        // this fragment.
        DownloadOptionsDialog.newInstance(episode.getPost()).show(getChildFragmentManager(), null);
    }

    @OnClick(R.id.more_episodes)
    public void onMoreEpisodesClicked() {
        // Reads the show and season names from the first listed episode. It builds a show Post
        // with id 0 and an empty Meta, passes those names as request arguments, then navigates to
        // it. Nothing happens when the list is empty or the first item is null.
        if (adapter.getItemCount() > 0) {
            final DownloadedEpisode episode = adapter.getItemAtPosition(0);
            if (episode != null) {
                final Post post = episode.getPost();
                final Post show = new Post(0L);
                show.setPostType("show");
                HashMap<String, String> args = new HashMap<>();
                args.put("show", post.getMeta().getAmcnFieldRelationShowName());
                args.put("season", post.getMeta().getAmcnFieldRelationSeasonName());
                show.setNextRequestedArgs(args);
                show.setMeta(new Post.Meta());
                getBaseActivity().navigateToActivity(show);
            }
        }
    }

    private void postEmptyState() {
        // Posting to the root view queues the visibility change on the UI thread. If the view is
        // gone or not yet created, the call is skipped.
        final View view = getView();
        if (view != null) {
            view.post(this::showEmptyState);
        }
    }

    private void showEmptyState() {
        emptyState.setVisibility(View.VISIBLE);
        moreEpisodes.setVisibility(View.GONE);
        downloadedEpisodesList.setVisibility(View.GONE);
    }

    private void postShowContent() {
        final View view = getView();
        if (view != null) {
            view.post(this::showContent);
        }
    }

    private void showContent() {
        emptyState.setVisibility(View.GONE);
        // Re-checks the network so the link matches connectivity at the moment content is shown.
        moreEpisodes.setVisibility(Util.isNetworkAvailable() ? View.VISIBLE : View.GONE);
        downloadedEpisodesList.setVisibility(View.VISIBLE);
    }
}
