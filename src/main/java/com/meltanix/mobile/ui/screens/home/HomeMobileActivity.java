/*
 * Hosts the home screen. Creating it switches the app to online mode and reports an app launch. It
 * supplies the base activity with a tabbed or single-list home fragment, chosen by channel
 * configuration. A static helper builds the launch intent, picking the tablet subclass on tablets.
 */
package com.meltanix.mobile.ui.screens.home;

import android.content.Context;
import android.content.Intent;

import com.dravetec.core.AppClass;
import com.dravetec.core.analytics.controllers.AnalyticsManager;
import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;
import com.meltanix.mobile.ui.utils.background.BackgroundConfig;

/**
 * HOME PHONE ACTIVITY
 */

public class HomeMobileActivity extends BaseMobileActivity implements BackgroundConfig {

    /**
     * Runs when the object is instantiated, before any lifecycle callback, so the tablet subclass
     * triggers both calls as well.
     */
    public HomeMobileActivity() {
        // Switch the app back to online mode
        MobileAppClass.Companion.setOffline(false);

        AnalyticsManager.onAppLaunched();
    }

    @Override
    protected BaseFragment getMainFragment(Post post) {
        return AppClass.getChannelConfiguration().shouldUseTabbedHomePage()
                ? HomeTabbedMobileFragment.Companion.newInstance()
                : HomeMobileFragment.newInstance();
    }

    public static Intent getIntent(Context context) {
        if (MobileAppClass.Companion.isTablet()) {
            return new Intent(context, HomeTabletActivity.class);
        }
        return new Intent(context, HomeMobileActivity.class);
    }
}
