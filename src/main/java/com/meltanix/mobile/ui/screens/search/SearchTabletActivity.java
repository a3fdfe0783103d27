/*
 * Reuses the mobile search activity unchanged, adding only the BackgroundConfig interface.
 */
package com.meltanix.mobile.ui.screens.search;

import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

public class SearchTabletActivity extends SearchMobileActivity implements BackgroundConfig {
}
