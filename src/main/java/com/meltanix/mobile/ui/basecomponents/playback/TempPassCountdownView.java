/*
 * Shows the time left in a preview as "mm:ss" text beside a circular arc, drawn by a private
 * drawable placed as the left compound drawable. setProgress stores progress and total, then
 * either shows the initial banner or updates the arc and countdown text, and finally recomputes
 * timeLeft. An "ended" value in the XML attribute instead shows a sign-in message with the
 * finishing colour. The three longs survive state save through the Icepick helper and are replayed
 * through setProgress on restore.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.dravetec.core.ui.fonts.CustomTextView;
import com.meltanix.mobile.R;

import icepick.Icepick;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Persistent countdown timer displayed for temp pass enabled content.
 */
public class TempPassCountdownView extends CustomTextView {

    /**
     * Last values passed to setProgress; saved with timeLeft so restore can replay them.
     */
    protected long total;
    protected long progress;

    private CircleDrawable circleDrawable;
    /**
     * While progress is at or below 10 seconds, the initial banner may be shown instead of the
     * countdown.
     */
    private long initialThreshold = TimeUnit.SECONDS.toMillis(10);
    /**
     * mm is minute-of-hour, so durations of an hour or more wrap; 3,723,000 ms (1 h 2 min 3 s)
     * formats as "02:03".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.US);

    /**
     * Remaining milliseconds, clamped at zero and exposed through getTempPassProgress.
     */
    protected long timeLeft = 0;

    /**
     * Set only from the XML attribute; setTimerState changes text and colour but never writes this
     * field, so the initial banner can appear only when the layout declares "initial".
     */
    String timerState = "default";

    /**
     * Content counts as finishing once less than LEAD_TIME plus one second remains.
     */
    private static final long LEAD_TIME =  TimeUnit.MINUTES.toMillis(2);

    /**
     * Constructors
     */
    public TempPassCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TempPassCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Index 0 is the first attribute of the TempPassCountdownView styleable; it can be null
        // when unset, which the case-insensitive comparison below tolerates.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TempPassCountdownView);
        // Remaining time is a duration, so it must not be shifted by the device's time zone
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        circleDrawable = new CircleDrawable(context);
        setCustomFont(context.getString(R.string.temp_pass_timer_font));

        timerState = a.getString(0);
        if ("ended".equalsIgnoreCase(timerState)){
            setTimerState("ended");
        }

        a.recycle();
    }

    /**
     * Updates the progress information.
     * If progress means the playback is still within the threshold,
     * we should enter into initial state.
     *
     * @param progress in millis, based on total param.
     * @param total    in millis of the passed (usually video duration).
     */
    public void setProgress(long progress, long total) {

        // Stored first, so a state save captures the latest values even while only the banner is
        // shown.
        storeProgress(progress, total);

        // Example with timerState "initial", progress 5000 and total 600000: 5000 <= 10000, and
        // 595000 - 120000 is not under 1000, so the banner is shown.
        if (isInitialState(progress, total)) {
            setTimerState("initial");
        } else {
            // The arc is touched only in this branch, so during the initial state the circle keeps
            // its previous arc.
            circleDrawable.updateProgress(progress, total);

            // Update time
            String timeLeft = timeFormat.format(this.timeLeft);
            String temp_pass_text = getContext().getString(R.string.temp_pass_timer_pattern, timeLeft);
            setText(temp_pass_text);
        }

        // Clamped so progress past total never yields a negative value.
        timeLeft = total - progress;
        if (timeLeft < 0) {
            timeLeft = 0;
        }
    }

    /**
     * Only "initial" and "ended" change text and colour; any other string leaves the view as it
     * is.
     */
    private void setTimerState(String string) {
        switch (string) {
        case "initial":
            String enjoy_full_episode = getContext().getString(R.string.temp_pass_enjoy_free_preview).toUpperCase();
            setText(enjoy_full_episode);
            circleDrawable.setActiveColor();
            break;

        case "ended":
            String prepare_to_sign_in = getContext().getString(R.string.temp_pass_end_state_timer_text).toUpperCase();
            setText(prepare_to_sign_in);
            circleDrawable.setFinishingColor();
            break;

        default:
            //explicit blank statement
            break;
        }
    }

    private boolean isInitialState(long progress, long total) {
        boolean insideInitialThreshold = progress <= initialThreshold;
        boolean isInitialState = "initial".equals(timerState);
        // The banner needs all three: early progress, a layout state of "initial", and not yet
        // finishing.
        return insideInitialThreshold && isInitialState && !isFinishing(progress, total);
    }

    private boolean isFinishing(long progress, long total){
        // Example: total 600000, progress 479500 gives 120500 left; 120500 - 120000 = 500 < 1000,
        // so finishing. In general this holds when under 121 s remain.
        return total - progress - LEAD_TIME < TimeUnit.SECONDS.toMillis(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square as tall as the view, so the circle matches the text height; the bounds must be
        // set before the compound-drawable call, because the intrinsic size is read from them.
        Rect rect = new Rect(0, 0, h, h);
        circleDrawable.setBounds(rect);
        setCompoundDrawablesWithIntrinsicBounds(circleDrawable, null, null, null);
    }

    public long getTempPassProgress(){
        return timeLeft;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        // total > 0 shows that progress was stored; replaying redraws the text and arc, and it
        // also keeps computeSweep from dividing by a zero total.
        if(total > 0){
            setProgress(progress, total);
        }
    }

    private void storeProgress(long progress, long total) {
        this.total = total;
        this.progress = progress;
    }

    /**
     * This {@link Drawable} represents the visual indicator of the timer running.
     */
    private static class CircleDrawable extends Drawable {

        /**
         * activePaint draws the remaining portion and switches between the active and finishing
         * colours; trackPaint draws the full circle behind it in half-transparent gray.
         */
        private Paint activePaint;
        private Paint trackPaint;

        private int strokeWidth;
        private RectF arcBounds;
        /**
         * Angles are in degrees after the -90 rotation, so 0 is the top; arcStart moves from 0
         * toward 360 as time elapses.
         */
        private int baseStart = 0;
        private int arcStart = 0;
        private int sweepAngle = 360;

        private Context context;

        CircleDrawable(Context context) {
            this.context = context;
            // 2 dp converted to pixels and truncated to int.
            strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    context.getResources().getDisplayMetrics());

            activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            activePaint.setStyle(Paint.Style.STROKE);
            activePaint.setStrokeWidth(strokeWidth);
            activePaint.setColor(resolveColor(R.color.color_temp_pass_active));

            trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setStrokeWidth(strokeWidth);
            trackPaint.setColor(Color.GRAY);
            trackPaint.setAlpha(127);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            // Rotating about the centre makes angle 0 point to 12 o'clock.
            canvas.rotate(-90, arcBounds.centerX(), arcBounds.centerY());

            canvas.drawArc(arcBounds, baseStart, sweepAngle,false, trackPaint);
            // The active arc runs from arcStart to the end of the circle, a sweep of 360 -
            // arcStart.
            canvas.drawArc(arcBounds, arcStart, sweepAngle - arcStart,false, activePaint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            activePaint.setColorFilter(filter);
            trackPaint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            // Intrinsic size mirrors the bounds, so setCompoundDrawablesWithIntrinsicBounds keeps
            // the square set in onSizeChanged.
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }

        @Override
        public void setBounds(Rect bounds) {
            super.setBounds(bounds);

            // arcBounds is only built here, so draw relies on setBounds(Rect) having run first;
            // insetting by half the stroke keeps the stroke inside the square, for example 3 px
            // per side for a 6 px stroke.
            arcBounds = new RectF(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
            int halfStrokeWidth = strokeWidth / 2;
            arcBounds.inset(halfStrokeWidth, halfStrokeWidth);
        }

        /**
         * Update angle state.
         *
         * @param progress in millis, based on total param.
         * @param total    in millis of the passed (usually video duration).
         */
        void updateProgress(long progress, long total) {

            // The same threshold as the outer isFinishing check; change both together.
            boolean isFinishing = total - progress - LEAD_TIME < TimeUnit.SECONDS.toMillis(1);
            activePaint.setColor(isFinishing ? resolveColor(R.color.color_temp_pass_finishing) :
                    resolveColor(R.color.color_temp_pass_active));

            // Example: total 600000 and progress 150000 give a sweep of 270, so arcStart is 90 and
            // the active arc covers three quarters, ending at the top.
            arcStart = sweepAngle - computeSweep(progress, total);

            //marking to redraw the view with the updated values within this object.
            invalidateSelf();
        }

        void setFinishingColor() {
            activePaint.setColor(resolveColor(R.color.color_temp_pass_finishing));
            invalidateSelf();
        }

        void setActiveColor() {
            activePaint.setColor(resolveColor(R.color.color_temp_pass_active));
            invalidateSelf();
        }

        private int resolveColor(@ColorRes int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }

        private int computeSweep(long progress, long total) {
            long left = total - progress;
            if (left < 0) {
                left = 0;
            }

            // The multiplication is done in long before the cast; the result stays within 0..360
            // while progress is at most total.
            return (int) (sweepAngle * left / total);
        }
    }
}
