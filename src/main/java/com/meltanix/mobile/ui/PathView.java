package com.meltanix.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Splash image that draws itself in with an animation once attached; the listener given to
 * setFullAnimationEnded runs when that animation has ended, at once if it already has.
 */
public class PathView extends AppCompatImageView {

    /**
     * The fade from transparent to opaque lasts one second.
     */
    private static final long ANIMATION_DURATION = 1000L;

    private boolean fullAnimationEnded;
    private Function0<Unit> fullAnimationEndedListener;

    public PathView(Context context) {
        super(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onFullAnimationEnded();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The fade starts on every attach, so a view that is detached and attached again fades in
        // again. fullAnimationEnded stays true from the first end.
        startAnimation(animation);
    }

    public void setFullAnimationEnded(Function0<Unit> listener) {
        fullAnimationEndedListener = listener;
        if (fullAnimationEnded) {
            onFullAnimationEnded();
        }
    }

    private void onFullAnimationEnded() {
        fullAnimationEnded = true;
        if (fullAnimationEndedListener != null) {
            Function0<Unit> listener = fullAnimationEndedListener;
            // The listener is cleared before it is invoked, so each listener runs at most once,
            // even when the listener itself sets a new one.
            fullAnimationEndedListener = null;
            listener.invoke();
        }
    }
}
