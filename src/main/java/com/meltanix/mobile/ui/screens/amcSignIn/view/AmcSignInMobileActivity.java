/*
 * Hosts the sign-in fragment and passes it the ADDITIONAL_EXTRAS flag read from the launching
 * intent. getIntent picks the tablet subclass when running on a tablet.
 */
package com.meltanix.mobile.ui.screens.amcSignIn.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;

public class AmcSignInMobileActivity extends BaseMobileActivity {

    /**
     * Read before super.onCreate, so getMainFragment sees it even if the base class calls it
     * during creation.
     */
    private boolean additionalExtras;

    @Override
    protected BaseFragment getMainFragment(Post selectedPost) {
        return AmcSignInFragment.newInstance(additionalExtras);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (getIntent() != null) {
            additionalExtras = getIntent().getBooleanExtra("ADDITIONAL_EXTRAS", false);
        }
        super.onCreate(savedInstanceState);
    }

    public static Intent getIntent(Context context) {
        // Tablet and phone screens share this class's behavior; only the activity class differs.
        if (MobileAppClass.Companion.isTablet()) {
            return new Intent(context, AmcSignInTabletActivity.class);
        }
        return new Intent(context, AmcSignInMobileActivity.class);
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public boolean hideSignInButton() {
        return true;
    }

    @Override
    protected boolean isReturnNavigation() {
        return true;
    }
}
