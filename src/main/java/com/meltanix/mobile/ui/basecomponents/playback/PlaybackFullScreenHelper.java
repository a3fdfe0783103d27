/*
 * Supplies one process-wide full-screen policy, chosen on first access as a tablet or a phone
 * variant. Each variant keeps its own fullScreen flag. changeFullScreenMode first updates that
 * flag from the activity's screen qualifier and orientation, then turns immersive mode on or off
 * to match. The tablet variant's flag is set through forceEnableFullscreen and only cleared by its
 * update. The phone variant recomputes its flag each time and ignores forceEnableFullscreen.
 */
package com.meltanix.mobile.ui.basecomponents.playback;

import android.content.res.Configuration;

import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.utils.MobileUtils;
import com.meltanix.mobile.ui.utils.ScreenQualifier;

public abstract class PlaybackFullScreenHelper {
    /**
     * Created on the first get call. The tablet-or-phone choice made then stays for the process.
     */
    private static PlaybackFullScreenHelper instance;

    public static PlaybackFullScreenHelper get() {
        if (instance == null) {
            if (MobileAppClass.Companion.isTablet()) {
                instance = new TabletHelper();
            } else {
                instance = new MobileHelper();
            }
        }
        return instance;
    }

    /**
     * Private, so only the nested classes can extend this type.
     */
    private PlaybackFullScreenHelper() {
    }

    public abstract void changeFullScreenMode(BaseMobileActivity activity);

    public abstract boolean isFullScreen();

    public abstract void forceEnableFullscreen(boolean fullscreen);

    static class TabletHelper extends PlaybackFullScreenHelper {
        private boolean fullScreen;

        @Override
        public void changeFullScreenMode(BaseMobileActivity activity) {
            updateFullScreenState(activity);

            if (isFullScreen()) {
                ImmersiveModeHelper.enableImmersiveMode(activity);
            } else {
                ImmersiveModeHelper.disableImmersiveMode(activity);
            }
        }

        @Override
        public boolean isFullScreen() {
            return fullScreen;
        }

        @Override
        public void forceEnableFullscreen(boolean fullscreen) {
            fullScreen = fullscreen;
        }

        /**
         * Only ever clears the flag. In SW_600 landscape, or on other qualifiers, it keeps the
         * value set by forceEnableFullscreen.
         */
        void updateFullScreenState(BaseMobileActivity activity) {
            if ((MobileUtils.getScreenQualifier(activity) == ScreenQualifier.SW_600)
                    && (activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT)) {
                fullScreen = false;
            }
        }
    }

    static class MobileHelper extends PlaybackFullScreenHelper {
        private boolean fullScreen;

        @Override
        public void changeFullScreenMode(BaseMobileActivity activity) {
            updateFullScreenState(activity);
            if (isFullScreen()) {
                ImmersiveModeHelper.enableImmersiveMode(activity);
            } else {
                ImmersiveModeHelper.disableImmersiveMode(activity);
            }
        }

        @Override
        public boolean isFullScreen() {
            return fullScreen;
        }

        /**
         * True only for the DEFAULT qualifier in landscape. For example, DEFAULT in portrait gives
         * false.
         */
        void updateFullScreenState(BaseMobileActivity activity) {
            fullScreen = MobileUtils.getScreenQualifier(activity) == ScreenQualifier.DEFAULT
                    && (activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE);
        }

        /**
         * Empty because the phone flag is always recomputed from the configuration.
         */
        @Override
        public void forceEnableFullscreen(boolean fullscreen) {
        }
    }

}
