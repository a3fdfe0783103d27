/*
 * Hosts the downloads list fragment with return navigation enabled, and marks the app offline as
 * soon as the activity is constructed. getStartIntent picks the tablet or phone activity from the
 * device type.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.content.Context;
import android.content.Intent;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;

public class DownloadsMobileActivity extends BaseMobileActivity {

    /**
     * The offline flag is set at construction, before onCreate runs.
     */
    public DownloadsMobileActivity() {
        MobileAppClass.Companion.setOffline(true);
    }

    @Override
    protected boolean isReturnNavigation() {
        return true;
    }

    @Override
    protected BaseFragment getMainFragment(Post post) {
        return DownloadsMobileFragment.newInstance();
    }

    public static Intent getStartIntent(Context context) {
        return MobileAppClass.Companion.isTablet() ?
                new Intent(context, DownloadsTabletActivity.class) :
                new Intent(context, DownloadsMobileActivity.class);
    }

}
