/*
 * Toggles the activity between sensor-portrait and sensor-landscape on request by locking the
 * requested orientation. It then uses device rotation readings to release the lock. A reading that
 * matches the requested orientation arms a pending flag, and the next defined reading disables the
 * listener and returns the activity to full-sensor rotation. setActivity must be called before
 * forceOrientationChange.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

import com.dravetec.core.analytics.listeners.VideoAnalyticsListener;

public class OrientationManager extends OrientationEventListener {
    private Activity activity;

    private boolean orientationChangePending = false;
    private int requestedOrientationState;

    public OrientationManager(Context context) {
        super(context);
    }

    public OrientationManager(Context context, int rate) {
        super(context, rate);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Call from activity when some button is clicked to change its orientation
     *
     * @param videoAnalyticsListener to set analytics
     */
    public void forceOrientationChange(VideoAnalyticsListener videoAnalyticsListener) {
        // Enabling here makes sure rotation readings arrive to release the lock later.
        enable(); // in order to know orientation we enable orientation listener here
        // The choice is based on the current configuration, not on the sensor reading.
        if (isLandscape()) {
            if (videoAnalyticsListener != null) {
                videoAnalyticsListener.onExitFullScreen();
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            requestedOrientationState = Configuration.ORIENTATION_PORTRAIT;
        } else {
            if (videoAnalyticsListener != null) {
                videoAnalyticsListener.onFullScreen();
            }
            // there we don't disable orientation listener yet
            // it is disabled in {@link #onOrientationChanged} after the requested orientation was reached
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            requestedOrientationState = Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    @Override
    public void onOrientationChanged(int rotation) {
        if (rotation == ORIENTATION_UNKNOWN) {
            return;
        }

        int orientation;
        // Bands of 80–100 and 260–280 degrees count as landscape. Bands of 170–190, at least 350
        // and at most 10 count as portrait. Anything else is undefined. For example, 95 is
        // landscape and 45 is undefined.
        if (rotation >= 80 && rotation <= 100
                || rotation >= 260 && rotation <= 280) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (rotation >= 170 && rotation <= 190
                || rotation >= 350 || rotation <= 10) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            orientation = Configuration.ORIENTATION_UNDEFINED;
        }

        // Two steps: for example, after a landscape request, a reading of 90 arms the pending
        // flag, and the next defined reading, such as 88, unlocks. A reading of 45 while pending
        // is ignored.
        if (!orientationChangePending
                && requestedOrientationState == orientation) {
            orientationChangePending = true;
        } else if (orientationChangePending) {
            if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                return;
            }
            disable();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            orientationChangePending = false;
        }
    }

    /**
     * Returns false with no activity, so forceOrientationChange then takes the
     * portrait-to-landscape branch.
     */
    public boolean isLandscape() {
        if (activity == null) {
            return false;
        }
        return activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPortrait() {
        if (activity == null) {
            return false;
        }
        return activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}
