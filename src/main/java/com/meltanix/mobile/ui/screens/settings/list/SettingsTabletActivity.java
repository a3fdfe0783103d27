/*
 * Tablet version of the settings activity: it inherits all behavior and only turns off the cast
 * mini controls.
 */
package com.meltanix.mobile.ui.screens.settings.list;

import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

public class SettingsTabletActivity extends SettingsMobileActivity implements BackgroundConfig {

    @Override
    protected boolean shouldShowCastMiniControls() {
        return false;
    }
}
