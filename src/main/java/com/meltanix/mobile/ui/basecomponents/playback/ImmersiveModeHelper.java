package com.meltanix.mobile.ui.basecomponents.playback;

import android.view.View;

import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;

public class ImmersiveModeHelper {

    private ImmersiveModeHelper() {

    }

    /**
     * Requires an activity with a support action bar; the action bar is hidden first, then the
     * system bars are hidden with flags that enableImmersiveMode sets.
     */
    public static void enableImmersiveMode(BaseMobileActivity activity) {
        activity.getSupportActionBar().hide();
        // Lay the content out under the status bar,
        // so that the content doesn't resize when the status bar hides and shows.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    public static void disableImmersiveMode(BaseMobileActivity activity) {
        activity.getSupportActionBar().show();
        // Clearing every flag undoes all four flags set in enableImmersiveMode at once.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
    }
}
