package com.meltanix.mobile.ui.screens.splash;

import android.os.Bundle;

import com.dravetec.core.AppClass;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.screens.switcher.EnvironmentSwitcherFragment;

/**
 * The launcher: starts analytics and the deep-link lookup, then shows the splash (after the
 * environment switcher when that is enabled), which opens home.
 */
public class SplashScreenMobileActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockDrawer(true);
        // Runs only on a fresh start. After recreation, such as a rotation, the splash start and
        // the deep-link lookup are not repeated.
        if (savedInstanceState == null) {
            AppClass.get().onSplashStarted();
            // The splash waits while a link is being generated, so a failed lookup must end it too.
            AppClass.getDeepLinkHelper().handleFirebaseDeepLink(getIntent())
                    .subscribe(post -> { }, error -> AppClass.getDeepLinkHelper().notifyLinkGenerated());
        }
    }

    @Override
    protected BaseFragment getMainFragment(Post selectedPost) {
        // Checked on each call. When the switcher is shown, it loads SplashScreenMobileFragment
        // itself on Start.
        return AppClass.isEnvSwitcherEnabled() ? new EnvironmentSwitcherFragment() : new SplashScreenMobileFragment();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public boolean hideSignInButton() {
        return true;
    }

    @Override
    public boolean needToShowCastIcon() {
        return false;
    }

    @Override
    protected boolean shouldShowCastMiniControls() {
        return false;
    }

    @Override
    protected boolean shouldShowDownloadControls() {
        return false;
    }
}
