/*
 * Hosts a WebViewSignInFragment for the URL passed in the launch Intent's SELECTED_URL extra. It
 * hides the toolbar, the cast and download controls, and the sign-in button.
 */
package com.meltanix.mobile.ui.screens.signin;

import android.os.Bundle;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

/**
 * Sign In Activity.
 * Contains {@link WebViewSignInFragment} as a main fragment.
 */
public class WebViewSignInActivity extends BaseMobileActivity implements BackgroundConfig {

    public static final int REQUEST_CODE_SIGN_IN = 15;
    public static final int REQUEST_CODE_SIGN_OUT = 16;

    private String selectedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so selectedUrl is already set if base-class setup asks
        // getMainFragment for the fragment. It is null when the extra is missing.
        selectedUrl = getIntent().getStringExtra("SELECTED_URL");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isReturnNavigation() {
        return true;
    }

    @Override
    protected boolean shouldShowCastMiniControls() {
        return false;
    }

    @Override
    protected boolean shouldShowDownloadControls() {
        return false;
    }

    @Override
    protected BaseFragment getMainFragment(Post post) {
        // The fragment receives selectedUrl as read in onCreate, including null.
        return WebViewSignInFragment.newInstance(selectedUrl);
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

}
