/*
 * Runs the download queue screen. A CursorLoader queries the download engine's content URI, the
 * result is mapped to downloaded items and handed to the adapter, and an empty result or a loader
 * reset shows an error fragment with the empty-queue text. The adapter is created in onCreate and
 * attached in onCreateView, and the loader is started in onActivityCreated only when the engine
 * has a queue URI. Clicks from the adapter either open the item's post or show a download options
 * dialog.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AmcThrowable;
import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.downloads.DownloadEngine;
import com.meltanix.mobile.R;
import com.meltanix.mobile.model.downloads.DownloadedEpisode;
import com.meltanix.mobile.ui.basecomponents.BaseActivityFragment;
import com.meltanix.mobile.ui.basecomponents.GridSpacingItemDecoration;
import com.meltanix.mobile.ui.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.Collection;

public class DownloadQueueMobileFragment extends BaseActivityFragment implements LoaderManager.LoaderCallbacks<Cursor>, DownloadQueueMobileAdapter.DownloadQueueListener {

    /**
     * Columns requested from the content provider for each cursor row.
     */
    private static final String[] projection = { "STUB", "STUB", "STUB", "STUB", "STUB" };

    @BindView(R.id.download_queue) RecyclerView downloadQueueList;
    private DownloadQueueMobileAdapter adapter;

    public static DownloadQueueMobileFragment newInstance() {
        return new DownloadQueueMobileFragment();
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance so it outlives view recreation, and onCreateView
        // attaches it to each new list.
        adapter = new DownloadQueueMobileAdapter(this);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        Loader<Cursor> loader = loaderManager.getLoader(0);
        // Without a queue URI the loader is never started, so no data arrives and the list stays
        // empty.
        if (DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getQueueURI() != null) {
            // A reset loader has dropped its data, so it is restarted. Otherwise initLoader reuses
            // an existing loader and its last result, or creates a new one.
            if (loader != null && loader.isReset()) {
                loaderManager.restartLoader(0, null, this);
            } else {
                loaderManager.initLoader(0, null, this);
            }
        }
    }

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mobile_download_queue, container, false);
        ButterKnife.bind(this, v);

        // The 24dp spacing is converted to pixels for the current density and truncated, so at
        // density 2.0 it becomes 48 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                     24.0F,
                                                     getResources().getDisplayMetrics());
        int downloadSpanCount = getResources().getInteger(R.integer.downloads_span_count);
        downloadQueueList.addItemDecoration(new GridSpacingItemDecoration(downloadSpanCount, margin, false));
        downloadQueueList.setAdapter(adapter);

        return v;
    }

    @Override @NonNull public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Uri uri = DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getContentURI();
        return new CursorLoader(getContext(), uri, projection, null, null, null);
    }

    @Override public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        Uri queueURI = DownloadEngine.getInstance(getBaseActivity().getApplicationContext()).getQueueURI();
        // Tying the cursor to the queue URI lets the loader reload when changes are notified on
        // that URI, so the list follows the queue.
        data.setNotificationUri(getBaseActivity().getContentResolver(), queueURI);

        Collection<DownloadedEpisode> downloadedEpisodesForSelectedSeason = DownloadUtils.mapCursorToDownloading(data);
        // An empty result leaves the adapter's data unchanged and goes to the empty-state path.
        if (downloadedEpisodesForSelectedSeason.size() > 0) {
            adapter.setData(downloadedEpisodesForSelectedSeason);
        } else {
            initViewModels();
        }
    }

    @Override public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.setData(new ArrayList<>());
        initViewModels();
    }

    @Override public void onDownloadedEpisodeClicked(DownloadedEpisode episode) {
        Bundle queueSource = new Bundle();
        // The flag marks the navigation as coming from the queue for the target screen.
        queueSource.putBoolean("FROM_QUEUE", true);
        Post postToPlay = episode.getPost();
        // Items without a post are ignored.
        if (postToPlay != null) {
            getBaseActivity().navigateToActivity(postToPlay, postToPlay.getPostType(), queueSource);
        }
    }

    @Override public void onDownloadIconClicked(DownloadedEpisode episode) {
        DownloadOptionsDialog.newInstance(episode.getPost()).show(getChildFragmentManager(), null);
    }

    private void initViewModels() {
        View v = getView();
        if (v != null) {
            // Posted to the view so the error fragment is shown after the current callback
            // returns. With no view, nothing is shown.
            v.post(this::logoutPremierUser);
        }
    }

    private void logoutPremierUser() {
        AmcThrowable throwable = new AmcThrowable(AppClass.get().getResources().getString(R.string.download_queue_empty_state));
        showErrorFragment(throwable);
    }
}
