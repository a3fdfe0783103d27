/*
 * Web-view navigation activity with a black background; its main fragment is a
 * PremierInfoMobileFragment built from the incoming post.
 */
package com.meltanix.mobile.ui.screens.premiere;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.ui.screens.webviewnav.WebViewNavigationMobileActivity;
import com.meltanix.mobile.ui.utils.background.BackgroundBlack;

public class PremierInfoMobileActivity  extends WebViewNavigationMobileActivity implements BackgroundBlack {

    @Override
    protected BaseFragment getMainFragment (Post post) {
        return PremierInfoMobileFragment.newInstance(post);
    }
}
