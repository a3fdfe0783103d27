/*
 * A circular download control. The image shows an icon for the current UI state, and onDraw paints
 * a ring around it: gray when idle, a white progress arc while downloading, full white when done,
 * the accent color on error, and a spinning arc while processing. State comes from two sources.
 * refreshState polls the download engine for the post's pid, and a DownloadObserver, registered
 * only while the view is attached to a window, pushes start, progress, completion, error and
 * deletion events for that pid. Observer callbacks post their work to the view, so state changes
 * and redraws run on the UI thread. setPost must supply a post with a pid; until then, the button
 * keeps its default state.
 */
package com.meltanix.mobile.ui.screens.downloads.controls;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageButton;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.analytics.events.DownloadVideo;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Util;
import com.dravetec.downloads.DownloadEngine;
import com.dravetec.downloads.DownloadObserver;
import com.dravetec.downloads.model.DownloadingItem;
import com.meltanix.mobile.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Download button with download progress indication
 */
public class DownloadImageButton extends AppCompatImageButton {

    /**
     * Plain int constants for the state. setState accepts any int, and a value outside these keeps
     * the old icon and draws no ring.
     */
    public @interface UIState {
        int READY_TO_DOWNLOAD = 0;
        int DOWNLOADING = 1;
        int DOWNLOAD_COMPLETED = 2;
        int DOWNLOAD_ERROR = 3;
        int DOWNLOAD_PROCESSING = 4;
    }

    private DownloadEngine downloadEngine;

    private Post post;
    private String postPid;
    /**
     * Angles are in degrees: the ring starts at the top (-90) and a full sweep is 360. spinOffset
     * and spinSweep are driven by the animators, and progressSweep by download progress.
     */
    private int startAngle = -90;
    private int spinOffset = 0;
    private int sweepAngle = 360;
    private int progressSweep = 0;
    private int spinSweep = 0;
    private int strokeWidth;
    private RectF arcBounds;
    private Paint backgroundPaint;
    private Paint foregroundPaint;
    private Paint accentPaint;
    private int state = UIState.READY_TO_DOWNLOAD;
    /**
     * Makes the DownloadVideo analytics event fire once per download attempt. It is set when the
     * start is reported and cleared on completion, error or deletion.
     */
    private boolean completionReported = false;
    private AnimatorSet animatorSet;

    public DownloadImageButton(Context context) {
        super(context);
        init();
    }

    public DownloadImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        downloadEngine = DownloadEngine.getInstance(AppClass.get());

        // A 2dp stroke in pixels, shared by all three paints and used to inset the arc bounds by
        // half a stroke.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
        foregroundPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.GRAY);

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setStyle(Paint.Style.STROKE);
        accentPaint.setStrokeWidth(strokeWidth);
        accentPaint.setColor(getContext().getResources().getColor(R.color.supernova));

        // The sweep length swings from 0 to 360 and back with ease-in-out, while the second
        // animator turns the start offset round at constant speed; together they draw the
        // processing spinner.
        ValueAnimator indeterminateAnimation1 = ValueAnimator.ofInt(spinOffset, sweepAngle);
        indeterminateAnimation1.setRepeatCount(ValueAnimator.INFINITE);
        indeterminateAnimation1.setRepeatMode(ValueAnimator.REVERSE);
        indeterminateAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
        indeterminateAnimation1.addUpdateListener(valueAnimator -> {
            spinSweep = (int) valueAnimator.getAnimatedValue();
            invalidate();
        });

        ValueAnimator indeterminateAnimation2 = ValueAnimator.ofInt(spinOffset, sweepAngle);
        indeterminateAnimation2.setRepeatCount(ValueAnimator.INFINITE);
        indeterminateAnimation2.setRepeatMode(ValueAnimator.RESTART);
        indeterminateAnimation2.setInterpolator(new LinearInterpolator());
        indeterminateAnimation2.addUpdateListener(valueAnimator -> {
            spinOffset = (int) valueAnimator.getAnimatedValue();
            invalidate();
        });

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(indeterminateAnimation1, indeterminateAnimation2);
        // Each animator cycle lasts one second; the set is started only for the processing state.
        animatorSet.setDuration(1000);

        // Default
        setImageResource(R.drawable.ic_arrow_downward_18dp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int offset = strokeWidth / 2;
        // The bounds use the width for both sides, inset by half a stroke so the ring is not
        // clipped. w / 2 * 2 rounds odd widths down: w=49 with a 4px stroke gives offset 2 and a
        // far edge of 48-2=46.
        arcBounds = new RectF(offset, offset, w / 2 * 2 - offset, w / 2 * 2 - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every state draws into arcBounds, so drawing relies on onSizeChanged having run first.
        switch (state) {
            case UIState.READY_TO_DOWNLOAD:
                canvas.drawArc(arcBounds, startAngle,
                        sweepAngle, false, backgroundPaint);
                break;
            case UIState.DOWNLOADING:
                canvas.drawArc(arcBounds, startAngle,
                        sweepAngle, false, backgroundPaint);
                canvas.drawArc(arcBounds, startAngle,
                        progressSweep, false, foregroundPaint);
                break;
            case UIState.DOWNLOAD_COMPLETED:
                canvas.drawArc(arcBounds, startAngle,
                        sweepAngle, false, foregroundPaint);
                break;
            case UIState.DOWNLOAD_ERROR:
                canvas.drawArc(arcBounds, startAngle,
                        sweepAngle, false, accentPaint);
                break;
            case UIState.DOWNLOAD_PROCESSING:
                canvas.drawArc(arcBounds, startAngle,
                        sweepAngle, false, backgroundPaint);
                // The processing arc starts at the animated offset instead of startAngle, which
                // makes it rotate.
                canvas.drawArc(arcBounds, spinOffset,
                        spinSweep, false, foregroundPaint);
                break;
        }
    }

    public void setState(int newState) {

        // Any running spinner is ended on every call; only a change into the processing state
        // starts it again.
        if (animatorSet != null) {
            animatorSet.end();
        }

        // A request to show downloading becomes an error when any engine check fails: disk,
        // download limit, network or power.
        if (newState == UIState.DOWNLOADING) {
            if (!downloadEngine.isDiskCapacityOk() ||
                    !downloadEngine.isDownloadLimitOk() ||
                    !downloadEngine.isNetworkStatusOk() ||
                    !downloadEngine.isPowerStatusOK()) {
                newState = UIState.DOWNLOAD_ERROR;
            }
        }

        // Repeating the current state changes neither the icon nor the drawing.
        if (state == newState) return;

        switch (newState) {
            case UIState.READY_TO_DOWNLOAD:
                setImageResource(R.drawable.ic_arrow_downward_18dp);
                break;
            case UIState.DOWNLOADING:
                setImageResource(R.drawable.ic_stop_18dp);
                break;
            case UIState.DOWNLOAD_COMPLETED:
                setImageResource(R.drawable.ic_check_18dp);
                break;
            case UIState.DOWNLOAD_ERROR:
                setImageResource(R.drawable.ic_priority_high_18dp);
                break;
            case UIState.DOWNLOAD_PROCESSING:
                setImageResource(R.drawable.ic_stop_18dp);
                if (animatorSet != null) {
                    animatorSet.start();
                }
                break;
        }

        state = newState;
        invalidate();
    }

    public int getState() {
        return state;
    }

    private void showProgress(long currentSize, long fileSize) {
        // setState may turn this into the error state, but progressSweep is still updated and
        // redrawn.
        setState(UIState.DOWNLOADING);
        progressSweep = calculateSweep(currentSize, fileSize);
        invalidate();
    }

    private int calculateSweep(long current, long total) {
        // Maps bytes to degrees; 50 of 200 gives 90. A total of 0 gives 0.
        if (total == 0) return 0;
        return (int) ((current * sweepAngle) / total);
    }

    public void setPost(Post post) {
        this.post = post;

        if (post != null) {
            postPid = Util.getPostPid(post);
        } else {
            // With a null post the pid is cleared, and refreshState then returns without touching
            // the state.
            postPid = null;
        }

        refreshState();
    }

    private void refreshState() {
        if (TextUtils.isEmpty(postPid)) return;
        int rawState = downloadEngine.getAssetDownloadStatus(postPid);

        // An engine status of 0 does not cancel the processing spinner.
        if (state == UIState.DOWNLOAD_PROCESSING && rawState == 0) {
            return;
        }

        // Engine status values map one to one onto the UI states
        switch (rawState) {
            case 1:
                // The progress arc uses the engine's current and total sizes when a downloading
                // item is found; otherwise it keeps the last progressSweep. Engine values other
                // than 0 to 3 leave the state unchanged.
                setState(UIState.DOWNLOADING);
                DownloadingItem downloadingItem = downloadEngine.getDownloadingItem(postPid);
                if (downloadingItem != null) {
                    showProgress(downloadingItem.getCurrentSize(), downloadingItem.getTotalSize());
                }
                break;
            case 0:
                setState(UIState.READY_TO_DOWNLOAD);
                break;
            case 3:
                setState(UIState.DOWNLOAD_ERROR);
                break;
            case 2:
                setState(UIState.DOWNLOAD_COMPLETED);
                break;
        }
    }

    /**
     * Each callback ignores other pids, which also covers a null postPid, and posts its UI change
     * to the view.
     */
    private DownloadObserver downloadObserver = new DownloadObserver() {
        @Override
        public void onDownloadStarted(final String pid) {
            if (pid.equals(postPid)) {
                DownloadImageButton.this.post(this::showStarted);
            }
        }

        private void showStarted() {
            if (!completionReported) {
                AnalyticsManager.sendEvent(new DownloadVideo(post));
                completionReported = true;
            }
            setState(UIState.DOWNLOADING);
            // Warms Glide's disk cache with the post's wide image as the download starts.
            preloadImage();
        }

        @Override
        public void onDownloadCompleted(final String pid) {
            if (pid.equals(postPid)) {
                DownloadImageButton.this.post(this::showCompleted);
                // The flag is cleared at once, before the posted completion has run.
                completionReported = false;
            }
        }

        private void showCompleted() {
            setState(UIState.DOWNLOAD_COMPLETED);
        }

        @Override
        public void onDownloadProgressUpdate(final String pid, final long currentSize, final long totalSize) {
            if (pid.equals(postPid)) {
                DownloadImageButton.this.post(() -> updateProgress(currentSize, totalSize));
            }
        }

        private void updateProgress(long currentSize, long totalSize) {
            showProgress(currentSize, totalSize);
        }

        @Override
        public void onDownloadError(final String pid) {
            if (pid.equals(postPid)) {
                completionReported = false;
                DownloadImageButton.this.post(this::showError);
            }
        }

        private void showError() {
            setState(UIState.DOWNLOAD_ERROR);
        }

        @Override
        public void onDownloadDeleted(final String pid) {
            if (pid.equals(postPid)) {
                completionReported = false;
                DownloadImageButton.this.post(this::showDeleted);
            }
        }

        private void showDeleted() {
            setState(UIState.READY_TO_DOWNLOAD);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reads the engine state before listening, so a change made while detached still shows. A
        // spinner ended on detach is restarted here if the state is still processing.
        refreshState();

        if (state == UIState.DOWNLOAD_PROCESSING && animatorSet != null && !animatorSet.isStarted()) {
            animatorSet.start();
        }

        downloadEngine.addDownloadObserver(downloadObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the observer first stops this button's callbacks, and the spinner animation is
        // ended before the view leaves the window.
        downloadEngine.removeDownloadObserver(downloadObserver);

        if (animatorSet != null) {
            animatorSet.end();
        }

        super.onDetachedFromWindow();
    }

    private void preloadImage() {
        if (post == null) return;
        // Uses the application context, so the load is not tied to this view or its activity. It
        // skips the memory cache and keeps both source and decoded data on disk.
        Glide.with(AppClass.get())
                .load(Util.getImageWideUrl(post.getImages(), true))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .preload();
    }
}
