/*
 * An image button that sweeps a clockwise arc around its image over four seconds, then swaps in an
 * arrow image and notifies the listener. A ValueAnimator drives sweepAngle from 0 to 360, and each
 * update invalidates the view so onDraw paints the arc inside bounds set in onSizeChanged.
 * startAnimation and stopAnimation both reset the image and angle. The animator's play time is
 * carried across state save and restore so the sweep resumes where it stopped.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dravetec.core.AppClass;
import com.meltanix.mobile.R;

import icepick.Icepick;

/**
 * Draws a clock style progress circle around a base ImageView
 * After the clock goes around a full 360 degrees the image is changed to the up next arrow
 * and the listener is notified.
 */
public class UpNextImageButton extends AppCompatImageView {

    /**
     * Saved by the Icepick helper; it is filled from the animator only in onSaveInstanceState.
     */
    long currentPlayTime;
    private Paint strokePaint;
    private RectF arcBounds;
    private float strokeWidth;
    private int sweepAngle = 0;
    private ValueAnimator animator;
    private UpNextListener listener;

    public UpNextImageButton(Context context) {
        super(context);
        init();
    }

    public UpNextImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UpNextImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 4 dp in pixels; half of it is inset in onSizeChanged so the stroke is not clipped at the
        // edges.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getContext().getResources().getDisplayMetrics());
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.parseColor(AppClass.getConfig().getNetwork().getNetworkBranding()
                .getApplicationTextColors().getPrimaryTextColor()));

        animator = ValueAnimator.ofInt(0, 360);
        animator.setDuration(4000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                sweepAngle = (int) animation.getAnimatedValue();
                invalidate();
                // Only the final update reaches the end value 360, so the image swap and callback
                // happen when the sweep completes.
                if (sweepAngle == 360) {
                    setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_up_next_arrow));
                    if (listener != null) {
                        listener.onUpNextReady();
                    }
                }
            }
        });
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (arcBounds != null) {
            canvas.save();
            // Rotating by 270 degrees puts angle 0 at 12 o'clock, so the arc grows clockwise from
            // the top.
            canvas.rotate(270f, arcBounds.centerX(), arcBounds.centerY());
            canvas.drawArc(arcBounds, 0, sweepAngle, false, strokePaint);
            canvas.restore();
        }
    }

    public void startAnimation() {
        setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_circle));
        sweepAngle = 0;
        // Cancelling first makes a call on an already running animation restart it from zero.
        animator.cancel();
        animator.start();
    }

    public void stopAnimation() {
        setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_circle));
        sweepAngle = 0;
        animator.cancel();
    }

    private void restorePlayTime() {
        animator.setCurrentPlayTime(currentPlayTime);
        // Reset after seeking so the same saved time is not applied again.
        currentPlayTime = 0;
    }

    public void setListener(final UpNextListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final float halfStrokeWidth = strokeWidth / 2.0f;
        arcBounds = new RectF(0f, 0f, getWidth(), getHeight());
        arcBounds.inset(halfStrokeWidth, halfStrokeWidth);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The animator's progress is not part of the view state, so it is copied into the saved
        // field here.
        currentPlayTime = animator.getCurrentPlayTime();
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        // Zero means the animation had not advanced, so no seek is needed.
        if (currentPlayTime > 0) {
            restorePlayTime();
        }
    }

    /**
     * Callback invoked when up next is ready
     */
    public interface UpNextListener {
        void onUpNextReady();
    }

}
