/*
 * Turns raw touch events on a view into swipe and single-tap callbacks. onTouch forwards each
 * event to a GestureDetector, whose inner listener classifies flings by their dominant axis and
 * calls the matching hook. Subclasses react by overriding onSwipeDown and onSingleTap.
 */
package com.meltanix.mobile.ui.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dravetec.core.utils.Logger;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;


    protected OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Called only once the detector rules out a double tap, so a single tap is reported after
         * a short delay.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleTap();
            return super.onSingleTapConfirmed(e);
        }
        private static final int SWIPE_DISTANCE_THRESHOLD = 30;
        private static final int SWIPE_VELOCITY_THRESHOLD = 10;

        /**
         * Claiming the down event makes onTouch return true. The view then keeps receiving the
         * gesture, and the detector can later report flings.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * A fling counts along its larger axis when it moves more than 30px and faster than 10px
         * per second. For example, dx 50, dy 10 and vx 500 make a right swipe, while dx 20 fires
         * nothing and returns false. Any exception leaves the result false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;

            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }

                        result = true;
                    }
                } else if (Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception exception) {
               exception.printStackTrace();
            }
            Logger.d("listener_vvv", "result: " + result);
            return result;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    private void onSwipeRight() {
    }


    private void onSwipeLeft() {
    }


    private void onSwipeUp() {
    }


    protected void onSwipeDown() {
    }


    protected void onSingleTap() {
    }
}
