/*
 * Compact download status bar that reads the download engine's current item, queue counters and
 * health checks, then draws a progress bar, a title line, a queue position line and a state label.
 * While the view is attached, a registered engine observer sends each start, progress, completion,
 * error and deletion callback through post() into updateView. updateView is the one place the
 * widgets and background colour are set. displayState is shared between updateView and the
 * observer, which uses it to decide how to draw a newly started download. Tapping the clickable
 * area opens the download queue screen.
 */
package com.meltanix.mobile.ui.screens.downloads.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.downloads.DownloadEngine;
import com.dravetec.downloads.DownloadObserver;
import com.dravetec.downloads.model.DownloadingItem;
import com.meltanix.mobile.R;
import com.meltanix.mobile.model.downloads.DownloadedItem;
import com.meltanix.mobile.ui.screens.downloads.DownloadQueueMobileActivity;
import com.meltanix.mobile.ui.utils.DownloadUtils;

public class DownloadsMiniControlsView extends FrameLayout {

    // States shown by the mini controls
    private static final class DisplayState {
        static final int DOWNLOADING = 0;
        static final int COMPLETED = 1;
        static final int ERROR = 2;
    }

    @BindView(R.id.progress)
    ProgressBar progressView;
    @BindView(R.id.show_name)
    TextView    showNameView;
    @BindView(R.id.downloads_count)
    TextView    downloadsCountView;
    @BindView(R.id.download_state)
    TextView    downloadStateView;

    /**
     * Engine instance fetched once in setUp and queried on every update for counts, health checks
     * and items.
     */
    private DownloadEngine downloadEngine;
    /**
     * Last state drawn by updateView after the health-check override; onDownloadStarted reads it
     * to choose how to render a new download.
     */
    private int displayState;

    public DownloadsMiniControlsView(Context context) {
        super(context);
        setUp();
    }

    public DownloadsMiniControlsView(Context context,
                                     AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public DownloadsMiniControlsView(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    public DownloadsMiniControlsView(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr,
                                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setUp();
    }

    /**
     * Shared by all four constructors, so every way of creating the view inflates, binds and
     * colours it the same way.
     */
    private void setUp() {
        downloadEngine = DownloadEngine.getInstance(AppClass.get());
        // With a root given, inflate attaches the layout to this view and returns that root, so
        // ButterKnife binds the widgets onto this view's own fields.
        View view = inflate(getContext(), R.layout.mini_downloads_controls, this);
        ButterKnife.bind(view);

        // The 0 to 1000 scale matches computeProgress, giving tenth-of-a-percent resolution.
        progressView.setMax(1000);

        // The branded background is applied only once config is loaded; any later updateView call
        // replaces it with black or white.
        if(AppClass.getConfig() != null) {
            setBackgroundColor(
                    Color.parseColor(
                            AppClass.getConfig().getNetwork().getNetworkBranding()
                                    .getApplicationBackground().getPageBackgroundColor()
                    )
            );
        }
    }

    /**
     * The caller's state is only a request: the engine's health checks can turn it into ERROR
     * before anything is drawn.
     */
    private void updateView(int state, DownloadingItem downloadingItem) {
        displayState = state;

        // The requested state is kept only if the disk, download limit, network and power checks
        // all pass; any one failing check forces ERROR.
        displayState = downloadEngine.isDiskCapacityOk() &&
                downloadEngine.isDownloadLimitOk() &&
                downloadEngine.isNetworkStatusOk() &&
                downloadEngine.isPowerStatusOK() ? displayState : DisplayState.ERROR;

        // The position shown is one past the finished count, clamped to the queue size: with 2
        // finished of 5 it reads 3 of 5, and with 5 of 5 the computed 6 is clamped to 5.
        int startIndex = downloadEngine.getDownloadingFinishedCount() + 1;
        int total = downloadEngine.getDownloadingQueueSize();

        startIndex = startIndex > total ? total : startIndex;

        switch(displayState) {
            // Completed and downloading update the same widgets in the same way and differ only in
            // the state label text.
            case DisplayState.COMPLETED:
                downloadStateView.setText(
                        getContext().getString(
                                R.string.mini_download_controls_download_completed
                        )
                );
                showNameView.setVisibility(VISIBLE);
                updateSubtitle(downloadingItem);
                // A null item leaves the progress bar at its previous value.
                if(downloadingItem != null) {
                    progressView.setProgress(
                            computeProgress(
                                    downloadingItem.getCurrentSize(),
                                    downloadingItem.getTotalSize()
                            )
                    );
                }
                downloadsCountView.setVisibility(VISIBLE);
                downloadsCountView.setText(
                        getContext().getString(
                                R.string.mini_download_controls_download_queue_pattern,
                                startIndex,
                                total
                        )
                );
                setBackgroundColor(Color.BLACK);
                downloadStateView.setTextColor(Color.WHITE);
                break;
            case DisplayState.DOWNLOADING:
                showNameView.setVisibility(VISIBLE);
                updateSubtitle(downloadingItem);
                if(downloadingItem != null) {
                    progressView.setProgress(
                            computeProgress(
                                    downloadingItem.getCurrentSize(),
                                    downloadingItem.getTotalSize()
                            )
                    );
                }
                downloadsCountView.setVisibility(VISIBLE);
                downloadsCountView.setText(
                        getContext().getString(
                                R.string.mini_download_controls_download_queue_pattern,
                                startIndex,
                                total
                        )
                );

                downloadStateView.setText(
                        getContext().getString(R.string.mini_download_controls_downloading)
                );
                setBackgroundColor(Color.BLACK);
                downloadStateView.setTextColor(Color.WHITE);
                break;
            // Error hides the title, keeps the count view visible without changing its text and
            // leaves the progress bar as it was; colours flip to a white background with black
            // text.
            case DisplayState.ERROR:
                showNameView.setVisibility(GONE);

                downloadsCountView.setVisibility(GONE);
                downloadsCountView.setVisibility(VISIBLE);
                downloadStateView.setText(
                        getContext().getString(R.string.mini_download_controls_download_error)
                );
                setBackgroundColor(Color.WHITE);
                downloadStateView.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * A null item hides the title, overriding the VISIBLE set just before in updateView. If the
     * metadata string does not convert to an item, the title keeps its previous text.
     */
    private void updateSubtitle(DownloadingItem downloadingItem) {
        if(downloadingItem != null) {
            DownloadedItem item = DownloadUtils.convertFromString(
                    downloadingItem.getMetadata()
            );

            if(item != null) {
                Post post = item.getPost();
                // Movies, matched on post type ignoring case, show the post title; every other
                // type fills the subtitle pattern with show name, season and episode, in that
                // argument order.
                if("video_movie".equalsIgnoreCase(post.getPostType())) {
                    showNameView.setText(post.getMeta().getAmcnFieldPostTitle());
                } else {
                    String showName = post.getMeta().getAmcnFieldRelationShowDisplay();
                    String episodeNumber = post.getMeta().getAmcnFieldRelationEpisodeNumber();
                    String seasonNumber = post.getMeta().getAmcnFieldRelationSeasonNumber();
                    showNameView.setText(
                            getContext().getString(
                                    R.string.mini_download_controls_subtitle_pattern,
                                    showName,
                                    seasonNumber,
                                    episodeNumber
                            )
                    );
                }
            }
        } else {
            showNameView.setVisibility(GONE);
        }
    }

    /**
     * Does nothing when the engine has no current item, so the view keeps whatever it showed last.
     */
    private void showCurrentDownload() {
        DownloadingItem downloadingItem = downloadEngine.getCurrentDownloadingItem();
        if(downloadingItem != null) {
            updateView(DisplayState.DOWNLOADING, downloadingItem);
            progressView.setProgress(
                    computeProgress(
                            downloadingItem.getCurrentSize(),
                            downloadingItem.getTotalSize()
                    )
            );
        }
    }

    /**
     * The current state is drawn before the observer is registered, so the view is filled even if
     * no callback arrives.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        showCurrentDownload();

        DownloadEngine.getInstance(getContext().getApplicationContext()).addDownloadObserver(
                downloadObserver
        );
    }

    /**
     * The observer is removed before the base detach, so engine callbacks stop reaching this view
     * once it leaves the window.
     */
    @Override protected void onDetachedFromWindow() {
        DownloadEngine.getInstance(getContext().getApplicationContext()).removeDownloadObserver(
                downloadObserver
        );
        super.onDetachedFromWindow();
    }

    @OnClick(R.id.downloads_mini_controller_clickable)
    public void onOpenQueueClicked() {
        getContext().startActivity(
                DownloadQueueMobileActivity.getStartIntent(getContext())
        );
    }

    /**
     * Converts the fraction of bytes done to the 0 to 1000 scale; 250 of 1000 bytes gives 0.25 ×
     * 1000 = 250. A zero totalSize makes the float division NaN, which casts to 0, or infinity,
     * which casts to Integer.MAX_VALUE; setProgress clamps values to the bar's range.
     */
    private int computeProgress(long currentSize, long totalSize) {
        return (int)(((float)currentSize / (float)totalSize) * 1000);
    }

    /**
     * Each callback defers its work with post(), so updateView runs later from the view's message
     * queue rather than inside the engine callback.
     */
    private DownloadObserver downloadObserver = new DownloadObserver() {
        @Override public void onDownloadStarted(String guid) {
            // If a download is already being shown, a new start is drawn with a null item, which
            // hides the title and keeps the progress bar; otherwise the started item is looked up
            // by guid and shown.
            if(displayState == DisplayState.DOWNLOADING) {
                post(
                        this::showIdleState
                );
            } else {
                post(
                        () -> showStartedItem(guid)
                );
            }
        }

        private void showIdleState() {
            updateView(DisplayState.DOWNLOADING, null);
        }

        private void showStartedItem(String guid) {
            updateView(DisplayState.DOWNLOADING, downloadEngine.getDownloadingItem(guid));
        }

        // The size arguments are not used; the item is read again from the engine by guid, and
        // progress is computed from it.
        @Override public void onDownloadProgressUpdate(String guid,
                                                       long currentSize,
                                                       long totalSize) {
            post(
                    () -> showProgressItem(guid)
            );
        }

        private void showProgressItem(String guid) {
            updateView(DisplayState.DOWNLOADING, downloadEngine.getDownloadingItem(guid));
        }

        @Override public void onDownloadCompleted(String guid) {
            post(
                    () -> showCompletedItem(guid)
            );
        }

        private void showCompletedItem(String guid) {
            updateView(DisplayState.COMPLETED, downloadEngine.getDownloadingItem(guid));
        }

        @Override public void onDownloadError(String guid) {
            post(
                    () -> showErrorItem(guid)
            );
        }

        // The ERROR branch of updateView does not read the item, so only the state label and
        // colours change.
        private void showErrorItem(String guid) {
            updateView(DisplayState.ERROR, downloadEngine.getDownloadingItem(guid));
        }

        // Deletion redraws from the engine's current item; if none remains, the view is left
        // unchanged.
        @Override public void onDownloadDeleted(String guid) {
            post(
                    () -> refreshCurrentItem()
            );
        }

        private void refreshCurrentItem() {
            showCurrentDownload();
        }
    };
}
