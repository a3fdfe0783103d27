/*
 * Hosts the settings content fragment in a screen with no toolbar, no cast mini controls and
 * return navigation. It reads a secondary-screen flag from the launching intent's nested extras
 * bundle and hands it, with the selected post, to the fragment it builds.
 */
package com.meltanix.mobile.ui.screens.settings.item;

import android.os.Bundle;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.utils.background.BackgroundBlack;

public class SettingMobileContentActivity extends BaseMobileActivity implements BackgroundBlack {

  /**
   * Stays false unless the intent carries the nested bundle with the flag set to true.
   */
  private boolean hasSecondaryExtras;

  @Override
  protected boolean shouldShowCastMiniControls() {
    return false;
  }

  @Override
  protected boolean isReturnNavigation() {
    return true;
  }

  @Override
  protected boolean isToolbarVisible( ) {
    return false;
  }

  @Override
  protected void onCreate( final Bundle awsBundle ) {

    // The flag is read before super.onCreate, so it is already set while the base class's creation
    // runs.
    if ( ( getIntent() != null ) && ( getIntent().getBundleExtra( "ADDITIONAL_EXTRAS" ) != null ) )
      hasSecondaryExtras =
          getIntent().getBundleExtra( "ADDITIONAL_EXTRAS" )
              .getBoolean( "SECONDARY_EXTRAS" );

    super.onCreate( awsBundle );
  }

  @Override
  protected BaseFragment getMainFragment( final Post selectedPost ) {
    return SettingMobileContentFragment.newInstance( selectedPost, hasSecondaryExtras );
  }
}
