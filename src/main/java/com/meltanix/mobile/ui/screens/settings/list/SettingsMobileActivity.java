/*
 * Hosts the settings list screen. It always uses a new SettingsMobileFragment as its main content
 * and ignores the post it is given. It hides the toolbar and cast mini controls, uses return
 * navigation, and paints its background with the settings colour from the shared colours adapter.
 */
package com.meltanix.mobile.ui.screens.settings.list;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

public class SettingsMobileActivity extends BaseMobileActivity implements BackgroundConfig {

    @Override
    protected BaseFragment getMainFragment(Post post) {
        return SettingsMobileFragment.newInstance();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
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
    protected void applyScreenBackground() {
        MobileAppClass.Companion.getUiAdaptersProvider().provideColorsAdapter().setSettingsScreenBackgroundColor(this);
    }
}
