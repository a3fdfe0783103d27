/*
 * Shows the user's downloaded seasons as a grid, filled from two content-provider queries run
 * through the LoaderManager: loader 0 reads the download engine's content URI and loader 1 reads
 * its expired URI. Each finished load is kept in its own cursor field. Once both are present and
 * open, they are merged with content rows first, mapped to DownloadedSeason objects and handed to
 * the adapter. The screen then switches between the list and an empty-state label. Adapter clicks
 * come back through the listener methods, which open a season screen, the episode's post, or a
 * download options dialog.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.utils.Util;
import com.dravetec.downloads.DownloadEngine;
import com.meltanix.mobile.R;
import com.meltanix.mobile.model.downloads.DownloadedSeason;
import com.meltanix.mobile.ui.basecomponents.BaseActivityFragment;
import com.meltanix.mobile.ui.basecomponents.GridSpacingItemDecoration;
import com.meltanix.mobile.ui.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Fragment to load the downloads feature
 */
public class DownloadsMobileFragment extends BaseActivityFragment implements LoaderManager.LoaderCallbacks<Cursor>, DownloadsMobileAdapter.DownloadedSeasonListener {

    /**
     * Latest cursor from each loader, kept until that loader resets; both must be non-null and
     * open before the list is built.
     */
    private Cursor contentCursor;
    private Cursor expiredCursor;

    /**
     * Columns requested by both loaders, so the rows of the two cursors share one layout when
     * merged.
     */
    private static final String[] PROJECTION = new String[]{
            "STUB",
            "STUB",
            "STUB",
            "STUB"
    };

    private DownloadsMobileAdapter adapter;
    @BindView(R.id.downloads_list) RecyclerView downloadsList;
    @BindView(R.id.downloads_title) TextView downloadsTitle;
    @BindView(R.id.empty_state) TextView emptyState;

    public static DownloadsMobileFragment newInstance() {
        return new DownloadsMobileFragment();
    }

    @Override
    protected boolean isAuthCheckRequired() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the same adapter and its seasons are reattached
        // when the view is recreated in onCreateView.
        adapter = new DownloadsMobileAdapter(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader ids 0 and 1 stand for the content and expired queries here, in onCreateLoader and
        // in both result callbacks; each loader is started only when the engine returns its URI.
        LoaderManager mLoaderManager = LoaderManager.getInstance(this);
        Loader<Cursor> loader = mLoaderManager.getLoader(0); //load Content Uri cursor
        Uri contentUri = DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getContentURI();
        if (contentUri != null) {
            // A loader that exists but was reset is restarted to run a fresh query; otherwise
            // initLoader creates it, or reconnects to the existing one and redelivers its last
            // cursor.
            if (loader != null && loader.isReset()) {
                mLoaderManager.restartLoader(0, null, this);
            } else {
                mLoaderManager.initLoader(0, null, this);
            }
        }

        loader = mLoaderManager.getLoader(1); //load Expired Uri cursor
        Uri expiredUri = DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getExpiredURI();
        if (expiredUri != null) {
            if (loader != null && loader.isReset()) {
                mLoaderManager.restartLoader(1, null, this);
            } else {
                mLoaderManager.initLoader(1, null, this);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces every row to rebind on each resume, even when no new cursor has arrived.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_mobile_downloads, container, false);
        ButterKnife.bind(this, v);

        // 24dp converted to pixels for the grid gaps; at density 2.0 this is 48px, truncated to
        // int. The span count comes from a resource, so it can differ by screen configuration.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, getResources().getDisplayMetrics());
        int spanCount = getResources().getInteger(R.integer.downloads_span_count);
        downloadsList.addItemDecoration(new GridSpacingItemDecoration(spanCount, margin, false));

        // The title color is read from the network branding in the app config.
        Util.setTextColor(downloadsTitle, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());

        downloadsList.setAdapter(adapter);
        return v;
    }

    @Override
    public void onDownloadedSeasonClicked(DownloadedSeason season) {
        DownloadedSeasonMobileActivity.start(getContext(), season);
    }

    @Override
    public void onDownloadedEpisodeClicked(DownloadedSeason episode) {
        Bundle extras = new Bundle();
        // The flag marks the navigation as coming from the downloads list, and the post type picks
        // the destination.
        extras.putBoolean("FROM_DOWNLOADS", true);
        getBaseActivity().navigateToActivity(episode.getPost(), episode.getPost().getPostType(), extras);
    }

    @Override
    public void onDownloadIconClicked(DownloadedSeason episode) {
        // Shown through the child fragment manager with no tag, so the dialog belongs to this
        // fragment.
        DownloadOptionsDialog.newInstance(episode.getPost()).show(getChildFragmentManager(), null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        String sortOrder;

        // Any id other than 0 is treated as the expired query; both queries sort descending.
        if (id == 0) {
            uri = DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getContentURI();
            sortOrder = "STUB DESC";
        } else {
            uri = DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getExpiredURI();
            sortOrder = "STUB DESC";
        }

        return new CursorLoader(getContext(), uri, PROJECTION, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Setting the notification URI lets the cursor be notified when rows under that URI
        // change, so the loader can deliver a fresh cursor.
        if (loader.getId() == 0) {
            cursor.setNotificationUri(getBaseActivity().getContentResolver(), DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getContentURI());
            contentCursor = cursor;
        } else {
            cursor.setNotificationUri(getBaseActivity().getContentResolver(), DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getExpiredURI());
            expiredCursor = cursor;
        }

        // The list is built only after both loaders have delivered open cursors; until then, the
        // first result just waits in its field.
        if (contentCursor != null &&
                expiredCursor != null &&
                !contentCursor.isClosed() &&
                !expiredCursor.isClosed()) {
            // MergeCursor walks every row of contentCursor and then every row of expiredCursor, so
            // content seasons are mapped before expired ones.
            Cursor combined = new MergeCursor(new Cursor[]{contentCursor, expiredCursor});
            Collection<DownloadedSeason> seasons = DownloadUtils.mapCursorToSeasons(combined);
            adapter.setSeasons(seasons);
            // The count is taken from the adapter after setSeasons, so it reflects the mapped
            // seasons rather than the raw rows.
            if (adapter.getItemCount() == 0) {  // result set is empty
                initViewModels();
            } else {
                logoutPremierUser();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the reset loader's cursor is dropped, but the whole list is cleared and the empty
        // state is shown; it refills once both cursors are present again.
        if (loader.getId() == 0) {
            contentCursor = null;
        } else {
            expiredCursor = null;
        }
        adapter.setSeasons(new ArrayList<>());
        initViewModels();
    }

    private void initViewModels() {
        // getView is null when the fragment has no view, and then nothing is posted; posting
        // defers the visibility change to the view's message queue.
        final View view = getView();
        if (view != null) {
            view.post(() -> DownloadsMobileFragment.this.showEmptyState());
        }
    }

    private void showEmptyState() {
        emptyState.setVisibility(View.VISIBLE);
        downloadsList.setVisibility(View.GONE);
    }

    /**
     * Uses the same null check and posting as initViewModels, but this path hides the empty label
     * and shows the list.
     */
    private void logoutPremierUser() {
        final View view = getView();
        if (view != null) {
            view.post(() -> DownloadsMobileFragment.this.isPremierStatusDifferent());
        }
    }

    private void isPremierStatusDifferent() {
        emptyState.setVisibility(View.GONE);
        downloadsList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
