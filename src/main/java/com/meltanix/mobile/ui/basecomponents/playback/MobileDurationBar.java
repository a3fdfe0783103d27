/*
 * Shows playback position as elapsed and total time text plus two synced bars: a MobileProgressBar
 * that always follows playback and a SeekBar the user drags, both on the 0..MAX_PROGRESS scale.
 * Times come in as milliseconds through setDuration, setCurrentTime and setTrickPlayPosition, and
 * are converted with MobileProgressBar's static helpers. Drags go back out as millisecond targets
 * through the SeekBarProgressListener. While a drag is in progress, playback updates stop moving
 * the seek bar. setDuration should come before position or ad-point calls, because each conversion
 * divides by the stored duration.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravetec.core.AppClass;
import com.dravetec.core.ui.videoplayer.AdHelper;
import com.meltanix.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MobileDurationBar extends LinearLayout {

    @BindView(R.id.progress_bar)
    MobileProgressBar progressBar;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.current_time)
    TextView currentTIme;
    @BindView(R.id.total_time)
    TextView totalTime;
    @BindView(R.id.time_divider)
    TextView timeDivider;
    @BindView(R.id.thumbnails_group)
    View thumbnailsGroup;
    @BindView(R.id.thumbnails)
    ImageView thumbnails;
    @BindView(R.id.thumb_timestamp)
    TextView thumbTimestamp;

    /**
     * Receives drag start, stop and position changes; it is called without a null check, so it
     * must be set before the user can touch the seek bar.
     */
    private SeekBarProgressListener progressListener;
    private long duration;

    /**
     * Cleared while the user holds the seek bar so playback updates do not pull the thumb from
     * under the finger; the progress bar keeps updating either way.
     */
    private boolean canUpdateProgress = true;


    /**
     * Seek bar value at the previous user change in the current drag, used to tell backward moves
     * from forward ones; reset to 0 when a drag ends.
     */
    private int lastProgress;

    /**
     * Gates every thumbnail, thumbnail-group and trick-play timestamp update; false until
     * setShowThumbnails(true).
     */
    private boolean showThumbnails = false;

    public MobileDurationBar(Context context) {
        super(context);
        initView();
    }

    public MobileDurationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public MobileDurationBar(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
        initView();
    }

    private void initView() {
        // Binding must come first so the @BindView fields are non-null for the colour and listener
        // setup below.
        ButterKnife.bind(inflate(getContext(), R.layout.layout_mobile_duration_bar, this));
        currentTIme.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        totalTime.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        timeDivider.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        thumbTimestamp.setTextColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor()));
        // 8 dp converted to pixels for this screen's density, e.g. 24 px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        seekBar.setPadding(padding, 0, padding, 0);
        // Uses the same 0..1000 scale as MobileProgressBar, so one progress value drives both
        // bars.
        seekBar.setMax(MobileProgressBar.MAX_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips the programmatic setProgress calls made by updateProgress, so only user
                // drags reach the listener.
                if (fromUser) {
                    // Converts back to milliseconds, e.g. progress 250 of a 600000 ms duration
                    // gives 150000. The flag is true when the thumb moved left of its last value;
                    // since lastProgress starts each drag at 0, the first move of a drag is never
                    // reported as backward.
                    long timeTo = MobileProgressBar.progressToTime(progress, duration);
                    progressListener.onProgressChanged(timeTo, progress < lastProgress);
                    lastProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressListener.onStartTrackingTouch();
                canUpdateProgress = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressListener.onStopTrackingTouch();
                canUpdateProgress = true;
                lastProgress = 0;
            }
        });
    }

    public void setDuration(long duration) {
        this.duration = duration;
        totalTime.setText(formatTime(duration));
    }

    /**
     * With isUpdate false only the text changes, and not at all while thumbnails are enabled,
     * where setTrickPlayPosition shows its own timestamp.
     */
    public void setCurrentTime(long currentTime, boolean isUpdate) {
        if (isUpdate) {
            currentTIme.setText(formatTime(currentTime));
            updateProgress(MobileProgressBar.timeToProgress(currentTime, duration));
        } else if (!isShowThumbnails()) {
            currentTIme.setText(formatTime(currentTime));
        }
    }

    /**
     * Chosen by the value being formatted, not the total duration, so the two time texts can
     * differ: 125000 ms gives 02:05 and 3725000 ms gives 01:02:05.
     */
    private String getTimeFormat(long duration) {
        if (duration < TimeUnit.HOURS.toMillis(1)) {
            return "mm:ss";
        } else {
            return "HH:mm:ss";
        }
    }

    /**
     * The progress bar always follows; the seek bar follows only when no drag is in progress.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (canUpdateProgress) {
            seekBar.setProgress(progress);
        }
    }

    public void setTrickPlayPosition(long progress) {
        updateProgress(MobileProgressBar.timeToProgress(progress, duration));
        if (isShowThumbnails()) {
            thumbTimestamp.setVisibility(View.VISIBLE);
            thumbTimestamp.setText(formatTime(progress));
            // Places the thumbnail group at the same fraction of the progress bar's width, clamped
            // so its right edge stays inside this view: with duration 100000, widths of 800 for
            // the progress bar, 900 for this view and 200 for the group, 50000 ms gives 400 and
            // 95000 ms gives 760, clamped to 700.
            float positionX = (progress / (float) duration) * progressBar.getWidth();
            float maxDistance = getWidth() - thumbnailsGroup.getWidth();
            thumbnailsGroup.setTranslationX(positionX < maxDistance ? positionX : maxDistance);
        }
    }

    public void setTrickPlayMode(boolean enable) {
        if (isShowThumbnails()) {
            if (enable) {
                thumbnailsGroup.setVisibility(VISIBLE);
            } else {
                thumbnailsGroup.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Set ad cue points on progress bar
     *
     * @param adPoints list of ad cue points
     */
    public void setAdPoints(List<AdHelper.AdPoint> adPoints) {
        List<Float> points = new ArrayList<>();
        for (AdHelper.AdPoint adPoint : adPoints) {
            // Each cue becomes a fraction of the duration, e.g. an ad at 30000 ms in 120000 ms
            // gives 0.25, so duration must already be set.
            points.add(adPoint.getContentStartTime() / (float) duration);
        }
        progressBar.setDataForAds(points);
    }

    public void setThumbnail(BitmapDrawable thumbnail) {
        if (isShowThumbnails()) {
            thumbnails.setVisibility(VISIBLE);
            thumbnails.setImageDrawable(thumbnail);
        }
    }

    public void setProgressListener(SeekBarProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private boolean isShowThumbnails() {
        return showThumbnails;
    }

    public void setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
    }

    private String formatTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(getTimeFormat(time), Locale.US);
        // UTC keeps the local offset out, so the millisecond value renders as elapsed time rather
        // than a clock time.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(time));
    }

    public MobileProgressBar getProgressBar() {
        return progressBar;
    }

}
