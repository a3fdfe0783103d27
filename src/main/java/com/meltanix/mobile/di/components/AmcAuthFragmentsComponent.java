package com.meltanix.mobile.di.components;

import com.dravetec.core.di.components.AppComponent;
import com.meltanix.mobile.di.modules.AmcAuthFragmentsModule;
import com.meltanix.mobile.di.scope.AmcAuthScope;
import com.meltanix.mobile.ui.screens.amcSignIn.view.AmcSignInFragment;
import com.meltanix.mobile.ui.screens.amcSignUp.view.AmcSignUpFragment;

import dagger.Component;

/**
 * Gives the account sign-in and sign-up fragments their presenters.
 */
@AmcAuthScope
@Component(dependencies = AppComponent.class,
        modules = AmcAuthFragmentsModule.class)
public interface AmcAuthFragmentsComponent {
    /**
     * A fragment must be injected before it uses its presenter. Until then the presenter field is
     * unset.
     */
    void inject(AmcSignInFragment amcSignInFragment);
    void inject(AmcSignUpFragment amcSignUpFragment);
}
