/*
 * Hosts the exceptions screen fragment with no toolbar and with back-style navigation. getIntent
 * picks the tablet activity type on tablets and this one on other devices.
 */
package com.meltanix.mobile.ui.screens.exceptions;

import android.content.Context;
import android.content.Intent;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;

public class ExceptionsMobileActivity extends BaseMobileActivity {

    /**
     * selectedPost is ignored; a new fragment is returned on every call.
     */
    @Override
    protected BaseFragment getMainFragment(Post selectedPost) {
        return ExceptionsMobileFragment.newInstance();
    }

    public static Intent getIntent(Context context) {
        if (MobileAppClass.Companion.isTablet()) {
            return new Intent(context, ExceptionsTabletActivity.class);
        } else {
            return new Intent(context, ExceptionsMobileActivity.class);
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected boolean isReturnNavigation() {
        return true;
    }
}
