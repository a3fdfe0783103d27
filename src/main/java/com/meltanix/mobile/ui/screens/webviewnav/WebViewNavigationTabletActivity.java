/*
 * Tablet variant of the web-view activity, chosen by getIntent on tablets; it inherits all its
 * behavior unchanged.
 */
package com.meltanix.mobile.ui.screens.webviewnav;

import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

public class WebViewNavigationTabletActivity extends WebViewNavigationMobileActivity implements BackgroundConfig {

}
