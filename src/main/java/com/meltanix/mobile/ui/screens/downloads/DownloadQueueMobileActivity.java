/*
 * Screen for the download queue: it hosts a new queue fragment as its main fragment, and
 * getStartIntent picks the tablet subclass or this class by device type. Its overrides answer true
 * for return navigation and false for showing download controls.
 */
package com.meltanix.mobile.ui.screens.downloads;

import android.content.Context;
import android.content.Intent;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;

public class DownloadQueueMobileActivity extends BaseMobileActivity {

    /**
     * Callers go through this intent rather than naming a class, so tablets get the tablet
     * subclass.
     */
    public static Intent getStartIntent(Context context) {
        return MobileAppClass.Companion.isTablet() ? new Intent(context, DownloadQueueTabletActivity.class) : new Intent(context, DownloadQueueMobileActivity.class);
    }

    @Override
    protected BaseFragment getMainFragment(Post post) {
        return DownloadQueueMobileFragment.newInstance();
    }

    @Override
    protected boolean isReturnNavigation() {
        return true;
    }

    @Override
    protected boolean shouldShowDownloadControls() {
        return false;
    }
}
