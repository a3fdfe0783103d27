/*
 * Shows a watch-progress bar for a post that is hidden until needed. It inflates a layout holding
 * a ProgressBar and starts INVISIBLE. showProgressIfNeeded looks up the post's pid in the
 * recently-watched store, which is backed by the default SharedPreferences. On a hit it shows the
 * bar filled by the share of the duration already watched, and otherwise it hides the view. It
 * returns true only when the bar is shown.
 */
package com.dravetec.core.ui.customViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravetec.core.AppClass;
import com.dravetec.core.R;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.dravetec.core.utils.recentlywatched.RecWatchedItem;
import com.dravetec.core.utils.recentlywatched.RecentlyWatchedManager;

public class WatchedProgressView extends FrameLayout {

    private int maxProgress;
    private ProgressBar progressBar;

    public WatchedProgressView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public WatchedProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WatchedProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public WatchedProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.watched_progress_layout, this);

        progressBar = findViewById(R.id.progress);
        // Read once after inflation, so a later change to the bar's max is not used when scaling.
        maxProgress = progressBar.getMax();
        // INVISIBLE rather than GONE keeps the view's layout space while it is hidden.
        setVisibility(INVISIBLE);
    }

    /* Return boolean indicating whether the progress has been attached */
    public boolean showProgressIfNeeded(@NonNull Post post) {
        String postPid = Util.getPostPid(post);
        // An empty pid has nothing to look up, so the view is hidden.
        if (postPid.isEmpty()) {
            setVisibility(View.INVISIBLE);
            return false;
        }

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppClass.get());
        RecentlyWatchedManager recentlyWatchedManager = RecentlyWatchedManager.getInstance(defaultSharedPreferences);
        RecWatchedItem recentlyWatchedByPid = recentlyWatchedManager.getRecentlyWatchedByPid(postPid);
        // Null means the store has no entry for this pid.
        if (recentlyWatchedByPid != null) {
            progressBar.setProgress(scaledProgress(recentlyWatchedByPid.getWatchedPosition(), recentlyWatchedByPid.getDuration()));
            setVisibility(VISIBLE);
            return true;
        }

        setVisibility(View.INVISIBLE);
        return false;
    }

    private int scaledProgress(long watchedPosition, long duration) {
        // The product is computed in long before the cast. For example, position 1800 of duration
        // 3600 with max 100 gives 180000 / 3600 = 50. A duration of 0 throws ArithmeticException
        // from the long division.
        return (int) (watchedPosition * maxProgress / duration);
    }
}
