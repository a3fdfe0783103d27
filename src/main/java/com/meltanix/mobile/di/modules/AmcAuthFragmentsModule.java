/*
 * Dagger module that supplies the sign-in and sign-up presenters in AmcAuthScope, each built
 * around the fragment passed to the module's constructor. A module built from a sign-up fragment
 * holds no sign-in fragment, and the reverse, so only the presenter matching the supplied fragment
 * receives a fragment.
 */
package com.meltanix.mobile.di.modules;

import com.meltanix.mobile.di.scope.AmcAuthScope;
import com.meltanix.mobile.ui.screens.amcSignIn.presenter.AmcSignInPresenter;
import com.meltanix.mobile.ui.screens.amcSignIn.view.AmcSignInFragment;
import com.meltanix.mobile.ui.screens.amcSignUp.presenter.AmcSignUpPresenter;
import com.meltanix.mobile.ui.screens.amcSignUp.view.AmcSignUpFragment;

import dagger.Provides;

@dagger.Module
public class AmcAuthFragmentsModule {

    private AmcSignUpFragment signUpFragment;

    private AmcSignInFragment signInFragment;

    public AmcAuthFragmentsModule(AmcSignUpFragment signUpFragment) {
        this.signUpFragment = signUpFragment;
    }

    public AmcAuthFragmentsModule(AmcSignInFragment signInFragment) {
        this.signInFragment = signInFragment;
    }

    @Provides
    @AmcAuthScope
    public AmcSignUpPresenter provideAmsSignUpPresenter() {
        return new AmcSignUpPresenter(signUpFragment);
    }

    @Provides
    @AmcAuthScope
    public AmcSignInPresenter provideAmsSignInPresenter() {
        return new AmcSignInPresenter(signInFragment);
    }
}
