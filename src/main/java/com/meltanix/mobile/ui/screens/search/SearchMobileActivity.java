/*
 * Hosts the search screen. Its main fragment is a search fragment seeded with the init_query
 * intent extra, and the toolbar is hidden.
 */
package com.meltanix.mobile.ui.screens.search;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

public class SearchMobileActivity extends BaseMobileActivity implements BackgroundConfig {

    public static String SCREEN_TO_NAVIGATE_KEY = "SCREEN_TO_NAVIGATE_KEY";
    public static String INIT_QUERY = "init_query";

    @Override
    protected BaseFragment getMainFragment(final Post post) {
        // getStringExtra returns null when the launching intent has no init_query extra.
        return SearchMobileFragment.newInstance(getIntent().getStringExtra(INIT_QUERY));
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }
}
