/*
 * Tablet home screen; it inherits all behaviour from the phone activity and adds nothing to
 * onResume.
 */
package com.meltanix.mobile.ui.screens.home;

import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

public class HomeTabletActivity extends HomeMobileActivity implements BackgroundConfig {
    @Override
    protected void onResume() {
        super.onResume();
    }
}
