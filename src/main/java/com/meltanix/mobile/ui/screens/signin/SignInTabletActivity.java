/*
 * Tablet sign-in screen returned by SignInMobileActivity.getIntent; it inherits all behavior and
 * repeats the false cast-icon answer.
 */
package com.meltanix.mobile.ui.screens.signin;

import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

public class SignInTabletActivity extends SignInMobileActivity implements BackgroundConfig {
    @Override
    public boolean needToShowCastIcon() {
        return false;
    }
}
