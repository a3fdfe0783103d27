/*
 * Cast playback timeline that inflates its own layout, binds child views through ButterKnife,
 * tints the time labels with the network's primary text colour, and keeps a draw-only progress bar
 * and a draggable SeekBar in step. Playback updates arrive through setDuration, setCurrentTime and
 * setTrickPlayPosition, which convert milliseconds to progress units with
 * MobileProgressBar.timeToProgress. User drags go the other way, through progressToTime, and out
 * to a SeekBarProgressListener. setDuration must run before position updates, because each
 * conversion and the thumbnail offset use the stored duration.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui;

import android.content.Context;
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
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.R;
import com.meltanix.mobile.ui.basecomponents.playback.MobileProgressBar;
import com.meltanix.mobile.ui.basecomponents.playback.SeekBarProgressListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CastMobileDurationBar extends LinearLayout {

    @BindView(R.id.current_time)
    TextView currentTIme;
    @BindView(R.id.time_divider)
    TextView time_divider;
    @BindView(R.id.total_time)
    TextView totalTime;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.progress_bar)
    CastMobileProgressBar progressBar;
    @BindView(R.id.thumbnails)
    ImageView thumbnails;
    @BindView(R.id.thumb_timestamp)
    TextView thumbTimestamp;
    @BindView(R.id.thumbnails_group)
    View thumbnailsGroup;

    private SeekBarProgressListener progressListener;
    /**
     * Progress value of the previous drag step. It is reset to 0 when a drag ends, so the first
     * step of the next drag is never reported as moving backwards, since no progress is below 0.
     */
    private int lastProgress;
    private long duration;
    /**
     * False while the user is dragging. updateProgress then still moves the draw-only bar but
     * leaves the seek thumb under the user's finger.
     */
    private boolean mFollowPlayback = true;


    public CastMobileDurationBar(Context context) {
        super(context);
        initView();
    }

    public CastMobileDurationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CastMobileDurationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        ButterKnife.bind(inflate(getContext(), R.layout.layout_cast_mobile_duration_bar, this));
        Util.setTextColor(currentTIme, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(time_divider, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(totalTime, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        Util.setTextColor(thumbTimestamp, AppClass.getConfig().getNetwork().getNetworkBranding().getApplicationTextColors().getPrimaryTextColor());
        // 8 dp converted to pixels for the current density, e.g. 16 px at density 2.0; the int
        // cast truncates the float result.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8, getResources().getDisplayMetrics());
        seekBar.setPadding(padding, 0, padding, 0);
        seekBar.setMax(MobileProgressBar.MAX_PROGRESS);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded. updateProgress calls seekBar.setProgress, which
                // reports fromUser as false, so playback updates never echo back as seeks.
                // progressListener is used without a null check here and in the touch callbacks,
                // so it must be set before the user can touch the bar.
                if (fromUser) {
                    long seekTime = MobileProgressBar.progressToTime(progress, duration);
                    progressListener.onProgressChanged(seekTime,
                                                       progress < lastProgress);
                    lastProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progressListener.onStartTrackingTouch();
                mFollowPlayback = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressListener.onStopTrackingTouch();
                mFollowPlayback = true;
                lastProgress = 0;
            }
        });
    }

    public void setDuration(long ms) {
        this.duration = ms;
        totalTime.setText(formatTime(ms));
    }

    /**
     * With updateProgress false, both bars are left alone, and the current-time label changes only
     * when there is no thumbnail timestamp view.
     */
    public void setCurrentTime(long ms, boolean updateProgress) {
        if (updateProgress) {
            currentTIme.setText(formatTime(ms));

            updateProgress(MobileProgressBar.timeToProgress(ms, duration));
        } else if (thumbTimestamp == null) {
            currentTIme.setText(formatTime(ms));
        }
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (mFollowPlayback) {
            seekBar.setProgress(progress);
        }
    }

    public void setTrickPlayPosition(long position) {
        updateProgress(MobileProgressBar.timeToProgress(position, duration));
        if (isThumbnailsAvailable()) {
            thumbTimestamp.setVisibility(View.VISIBLE);
            thumbTimestamp.setText(formatTime(position));
            // Multiplying by 1f makes this a float division; long division would give 0 for any
            // position below the duration. Example: position 30000 ms, duration 120000 ms and a
            // bar 800 px wide put the thumbnail group 200 px from the left.
            thumbnailsGroup.setTranslationX(position * 1f / duration * progressBar.getWidth());
        }
    }

    public void setTrickPlayMode(boolean on) {
        if (isThumbnailsAvailable()) {
            if (on) {
                thumbnailsGroup.setVisibility(View.VISIBLE);
            } else {
                thumbnailsGroup.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Ad points are in seconds; they are stored as fractions of the duration in ms.
    public void setAdPoints(List<Integer> adPoints, long duration) {

        List<Float> adPointsList = new ArrayList<>();
        for (Integer adPoint : adPoints) {
            // Example: an ad at 60 s in a 240000 ms video gives 60 * 1000 / 240000 = 0.25. The
            // parameter duration shadows the field, which is not used here.
            adPointsList.add(adPoint * 1000f / duration);
        }
        progressBar.setDataForAds(adPointsList);
    }

    public void setThumbnail(BitmapDrawable bitmap) {
        if (isThumbnailsAvailable()) {
            thumbnails.setVisibility(View.VISIBLE);
            thumbnails.setImageDrawable(bitmap);
        }
    }

    public void setProgressListener(SeekBarProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private boolean isThumbnailsAvailable() {
        return thumbnailsGroup != null;
    }

    /**
     * The time is treated as an instant after the epoch and printed in UTC, so no local offset is
     * added: 125000 ms gives "02:05" and 3725000 ms gives "01:02:05". HH wraps at 24 hours, so 25
     * hours prints as "01:00:00".
     */
    private String formatTime(long timeInMs) {
        final String format = getTimeFormat(timeInMs);

        SimpleDateFormat timeFormat = new SimpleDateFormat(format, Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return timeFormat.format(new Date(timeInMs));
    }

    public CastMobileProgressBar getProgressBar() {
        return progressBar;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public TextView getCurrentTIme() {
        return currentTIme;
    }

    public TextView getTotalTime() {
        return totalTime;
    }


    /**
     * Chooses the pattern from the value being formatted, not from the total length, so a current
     * time of 59:59 beside a total of 01:00:00 uses a different pattern.
     */
    private String getTimeFormat(long duration) {
        String timeFormat;
        if (duration < TimeUnit.HOURS.toMillis(1)) {
            timeFormat = "mm:ss";
        } else {
            timeFormat = "HH:mm:ss";
        }
        return timeFormat;
    }
}
