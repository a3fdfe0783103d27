/*
 * A view group that only watches touches. It lays out no children, and each touch event it is
 * offered for interception fires the listener before default interception runs.
 */
package com.meltanix.mobile.ui.screens.landing_page.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class LandingPageActionOverlayView extends ViewGroup {

    private UserActionListener listener;

    public LandingPageActionOverlayView(Context context) {
        super(context);
    }

    public LandingPageActionOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandingPageActionOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // don't do layout
    }

    public void setListener(UserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fires for every intercepted event, including moves, not once per gesture. With no
        // listener set, nothing is reported.
        if (listener != null)
            listener.onUserAction();
        // The default result lets events continue to child views rather than consuming them here.
        return super.onInterceptTouchEvent(ev);
    }

    interface UserActionListener {
        void onUserAction();
    }
}
