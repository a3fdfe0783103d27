/*
 * Hosts the content detail screen for one show post, choosing between an online and an offline
 * detail fragment. onCreate reads branding, the show post and the queue and downloads flags from
 * the launch intent before calling super, so the base activity's setup, including getMainFragment,
 * sees them. The fullscreen helper is shared with window focus and finish handling, and download
 * controls are hidden when opened from the queue or in fullscreen, with visibility rechecked on
 * configuration changes.
 */
package com.meltanix.mobile.ui.screens.content_detail;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.AmcnFieldShowBranding;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.basecomponents.playback.PlaybackFullScreenHelper;
import com.meltanix.mobile.ui.utils.background.BackgroundBlack;

public class ContentDetailMobileActivity extends BaseMobileActivity implements BackgroundBlack {
    private AmcnFieldShowBranding branding;
    private Post showPost;
    /**
     * Set from the extras; hides download controls when true.
     */
    private boolean fromQueue;
    private PlaybackFullScreenHelper fullScreenHelper;
    /**
     * When true the offline fragment is used even if the app is online.
     */
    private boolean fromDownloads = false;

    @Override
    protected BaseFragment getMainFragment(Post selectedPost) {
        // Either being offline or arriving from downloads selects the offline fragment; both
        // fragments get the same branding and show post.
        if(AppClass.get().isOffline() || fromDownloads) {
            return OfflineContentDetailMobileFragment.newInstance(branding, showPost);
        } else {
            return ContentDetailMobileFragment.newInstance(branding, showPost);
        }
    }

    @Override
    protected void applyScreenBackground() {
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setContentDetailsBackgroundColor(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Branding, show post and both flags come only from this nested bundle; without it
            // they keep their defaults.
            Bundle additionalExtras = bundle.getBundle("ADDITIONAL_EXTRAS");
            if(additionalExtras != null) {
                branding = (AmcnFieldShowBranding) additionalExtras.getSerializable("branding");
                showPost = (Post) additionalExtras.getSerializable("show_post");
                fromQueue = additionalExtras.getBoolean("FROM_QUEUE");
                fromDownloads = additionalExtras.getBoolean("FROM_DOWNLOADS", false);
            }
            // Falls back to the top-level selected post when the nested bundle is missing or
            // carries no show post.
            if (showPost == null) {
                showPost = (Post) bundle.getSerializable("SELECTED_POST");
            }
        }

        // The secure flag is applied before super.onCreate so it is in place before the base class
        // sets up the window content.
        if (AppClass.get().isIsScreenProtect()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        super.onCreate(savedInstanceState);

        // Fetched after super.onCreate; applyFinishTransition and onWindowFocusChanged dereference
        // it, so they rely on onCreate having completed.
        fullScreenHelper = PlaybackFullScreenHelper.get();
    }

    @Override
    public boolean needToShowCastIcon() {
        return !AppClass.get().isOffline();
    }

    @Override
    protected boolean shouldShowCastMiniControls() {
        return false;
    }

    @Override
    public int getDefaultScreenOrientation() {
        // Full sensor lets the screen follow the device into any orientation, including reverse
        // ones.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
    }

    @Override
    protected boolean isReturnNavigation() {
        return true;
    }

    @Override
    protected void applyFinishTransition() {
        super.applyFinishTransition();
        // Turns forced fullscreen off when the screen closes, so the next screen does not inherit
        // it.
        fullScreenHelper.forceEnableFullscreen(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Reapplies the fullscreen mode each time the window regains focus, for example after
            // a dialog closes.
            fullScreenHelper.changeFullScreenMode(this);
        }
    }

    @Override
    protected boolean shouldShowDownloadControls() {
        // All three must hold; for example, when opened from the queue the controls stay hidden
        // even if the base class would show them.
        return super.shouldShowDownloadControls() && !fromQueue && !PlaybackFullScreenHelper.get().isFullScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation can toggle fullscreen, which this screen's shouldShowDownloadControls checks,
        // so visibility is recalculated after every configuration change.
        updateDownloadControlsVisibility();
    }
}
