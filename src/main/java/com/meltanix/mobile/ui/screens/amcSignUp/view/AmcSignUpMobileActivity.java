package com.meltanix.mobile.ui.screens.amcSignUp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.ui.BaseFragment;
import com.meltanix.mobile.MobileAppClass;
import com.meltanix.mobile.ui.basecomponents.BaseMobileActivity;

/**
 * Host activity for the account sign-up fragment. It reads the ADDITIONAL_EXTRAS flag from its
 * intent and passes it on.
 */
public class AmcSignUpMobileActivity extends BaseMobileActivity {

    private boolean additionalExtras;

    @Override
    protected BaseFragment getMainFragment(Post selectedPost) {
        // selectedPost is not used; only the flag reaches the fragment.
        return AmcSignUpFragment.newInstance(additionalExtras);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the flag is already set for anything built during it. A
        // missing extra gives false.
        if (getIntent() != null) {
            additionalExtras = getIntent().getBooleanExtra("ADDITIONAL_EXTRAS", false);
        }
        super.onCreate(savedInstanceState);
    }

    public static Intent getIntent(Context context) {
        // Tablets get the tablet subclass, which behaves the same.
        if (MobileAppClass.Companion.isTablet()) {
            return new Intent(context, AmcSignUpTabletActivity.class);
        }
        return new Intent(context, AmcSignUpMobileActivity.class);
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
