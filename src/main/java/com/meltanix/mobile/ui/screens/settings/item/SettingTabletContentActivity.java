/*
 * Reuses the mobile settings content screen unchanged, stating again that the toolbar stays
 * hidden.
 */
package com.meltanix.mobile.ui.screens.settings.item;

import com.meltanix.mobile.ui.utils.background.BackgroundBlack;

public class SettingTabletContentActivity extends SettingMobileContentActivity implements BackgroundBlack{

  @Override
  protected boolean isToolbarVisible() {
    return false;
  }
}
