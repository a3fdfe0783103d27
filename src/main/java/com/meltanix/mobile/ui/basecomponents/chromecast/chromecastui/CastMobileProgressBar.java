/*
 * Draws a flat horizontal timeline: a full-width background line through the vertical centre, a
 * short marker for each ad point, and a progress line from the left edge to progress / 1000 of the
 * width. Ad points are fractions of the width and progress is an int on a 0 to 1000 scale. Each
 * setter stores its value and invalidates, so onDraw repaints.
 */
package com.meltanix.mobile.ui.basecomponents.chromecast.chromecastui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CastMobileProgressBar extends View {

    private Paint progressPaint;
    private Paint backgroundPaint;
    private List<Float> adPoints;

    private int progressColor;
    private int backgroundColor;
    private int progress;
    private static int maxProgress = 1000;

    /**
     * Stroke width in pixels, applied to both paints at draw time and not scaled by screen
     * density.
     */
    private int strokeWidth = 8;

    public CastMobileProgressBar(Context context) {
        super(context);
        initView();
    }

    public CastMobileProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CastMobileProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CastMobileProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        adPoints = new ArrayList<>();
        backgroundColor = 0xB3979797;
        progressColor = 0xFFFFFFFF;

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);


        progressPaint = new Paint();
        progressPaint.setColor(progressColor);

        progress = 0;
    }

    /**
     * Stores the list as passed; a null list would make the loop in onDraw throw
     * NullPointerException.
     */
    public void setDataForAds(List<Float> adPoints) {
        this.adPoints = adPoints;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = canvas.getHeight();
        float width = canvas.getWidth();

        progressPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeWidth(strokeWidth);

        canvas.drawLine(0, height / 2, width, height / 2, backgroundPaint);

        // Markers use the progress paint and are drawn before the progress line, so only markers
        // ahead of the played part stand out. Each is 4 px long and starts at point times width,
        // e.g. 0.25 on a 600 px bar starts at 150 px.
        for (Float point : adPoints) {
            canvas.drawLine(point * width, height / 2, point * width + 4, height / 2, progressPaint);
        }

        // Example: progress 250 on a 600 px canvas draws the line to 150 px.
        canvas.drawLine(0, height / 2, (progress / (float) maxProgress) * width, height / 2, progressPaint);
    }
}
