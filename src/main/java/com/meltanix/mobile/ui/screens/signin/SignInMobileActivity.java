/*
 * Hosts the sign-in screen. getIntent(Context) picks the tablet or phone activity class.
 * getMainFragment builds a SignInMobileFragment whose arguments copy selected launch extras. The
 * other overrides hide the toolbar, the cast and download controls, and the sign-in button.
 */
package com.meltanix.mobile.ui.screens.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

/**
 * Sign In Activity.
 */
public class SignInMobileActivity extends BaseMobileActivity implements BackgroundConfig {

    public static final String EXTRA_SHOW_BACK_BUTTON = "show_back_button";
    public static final String EXTRA_SHOW_X_BUTTON = "show_x_button";
    public static final String EXTRA_PASSIVE_LOGOUT = "is_test_passive_logout";
    public static final int REQUEST_CODE_MVPD_SIGN_IN = 42;
    public static final int REQUEST_CODE_MVPD_SIGN_OUT = 43;
    public static final int REQUEST_CODE_UPSELL_SIGN_IN = 44;

    /**
     * This static overload takes a Context. The no-argument getIntent() used in getMainFragment is
     * the Activity's own launch Intent.
     */
    public static Intent getIntent(Context context) {
        return MobileAppClass.Companion.isTablet() ? new Intent(context, SignInTabletActivity.class) : new Intent(context, SignInMobileActivity.class);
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

        SignInMobileFragment signInFragment = SignInMobileFragment.newInstance();

        Bundle bundle = new Bundle();
        // The back and X flags are copied only when present, so the fragment can tell an absent
        // flag from an explicit false.
        if (getIntent().hasExtra(EXTRA_SHOW_BACK_BUTTON))
            bundle.putBoolean(EXTRA_SHOW_BACK_BUTTON, getIntent().getBooleanExtra(EXTRA_SHOW_BACK_BUTTON, false));
        if (getIntent().hasExtra(EXTRA_SHOW_X_BUTTON))
            bundle.putBoolean(EXTRA_SHOW_X_BUTTON, getIntent().getBooleanExtra(EXTRA_SHOW_X_BUTTON, false));

        // The passive logout flag is always written and defaults to false when the launch Intent
        // lacks it.
        bundle.putBoolean(EXTRA_PASSIVE_LOGOUT, getIntent().getBooleanExtra(EXTRA_PASSIVE_LOGOUT, false));

        signInFragment.setArguments(bundle);
        return signInFragment;
    }

    @Override
    protected void applyScreenBackground() {
        // The background color is set by the colors adapter from the app's UI adapters provider.
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSignInScreenBackgroundColor(this);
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
