/*
 * Draws a thin horizontal playback bar: a full-width track, short marks at ad cue points and a
 * filled part for the current progress, all centred vertically. Progress is an integer on a
 * 0..MAX_PROGRESS scale, and the static helpers convert between that scale and millisecond times
 * for other controls. Each setter stores its value and calls invalidate so onDraw repaints.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MobileProgressBar extends View {

    private int progress;
    private Paint trackPaint;
    private int trackColor;
    private int progressColor;
    private Paint progressPaint;
    /**
     * Shared scale for every progress value in these controls; 1000 steps gives 0.1% resolution.
     */
    public static int MAX_PROGRESS = 1000;
    private int strokeWidth = 8;
    private boolean trickPlayActive;
    private long trickPlayTime;
    private List<Float> adPoints;

    public static long progressToTime(long progress, long duration) {
        // Integer maths, so results truncate: progress 333 of 10000 ms gives 3330 ms.
        return progress * duration / MAX_PROGRESS;
    }

    public static int timeToProgress(long time, long duration) {
        // Float division then truncation, e.g. 150000 of 600000 ms gives 250. With duration 0 and
        // time 0 the division yields NaN, which casts to 0.
        return (int) ((time / (float) duration) * MAX_PROGRESS);
    }

    public MobileProgressBar(Context context) {
        super(context);
        initialize();
    }

    public MobileProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MobileProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public MobileProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    public void setTrickPlayProgress(int timeInMs) {
        trickPlayTime = timeInMs;
        trickPlayActive = true;
        invalidate();
    }

    /**
     * Set ad cue points on progress bar
     *
     * @param adPoints list of ad cue points (values between 0.0 and 1.0)
     */
    public void setDataForAds(List<Float> adPoints) {
        this.adPoints = adPoints;
        invalidate();
    }

    private void initialize() {
        adPoints = new ArrayList<>();
        trackColor = 0xb3979797;
        progressColor = 0xffffffff;
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progress = 0;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = canvas.getHeight();
        float width = canvas.getWidth();
        int padding = 0;
        // Stroke width is in raw pixels, applied to both paints before every draw.
        progressPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeWidth(strokeWidth);
        canvas.drawLine(padding, height / 2, width - padding, height / 2, trackPaint);
        // Each ad point is a 0..1 fraction scaled to the width and drawn as a 4 px dash; the marks
        // are drawn before the progress line, which paints over those it reaches.
        for (Float point : adPoints) {
            canvas.drawLine(point * width, height / 2, point * width + 4, height / 2, progressPaint);
        }
        // The fill ends at width times the progress fraction, e.g. at 200 px for progress 250 on
        // an 800 px bar.
        canvas.drawLine(padding, height / 2, padding + (width - padding) * ((progress / (float) MAX_PROGRESS)), height / 2, progressPaint);
    }
}
