package com.meltanix.mobile.di.components;

import com.dravetec.core.di.components.AppComponent;
import com.meltanix.mobile.di.modules.AmcAuthFragmentsModule;
import com.meltanix.mobile.di.modules.AmcAuthFragmentsModule_ProvideAmsSignInPresenterFactory;
import com.meltanix.mobile.di.modules.AmcAuthFragmentsModule_ProvideAmsSignUpPresenterFactory;
import com.meltanix.mobile.ui.screens.amcSignIn.presenter.AmcSignInPresenter;
import com.meltanix.mobile.ui.screens.amcSignIn.view.AmcSignInFragment;
import com.meltanix.mobile.ui.screens.amcSignIn.view.AmcSignInFragment_MembersInjector;
import com.meltanix.mobile.ui.screens.amcSignUp.presenter.AmcSignUpPresenter;
import com.meltanix.mobile.ui.screens.amcSignUp.view.AmcSignUpFragment;
import com.meltanix.mobile.ui.screens.amcSignUp.view.AmcSignUpFragment_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * AmcAuthScope makes each presenter a single instance per component; a presenter is built on
 * first injection only.
 */
public final class DaggerAmcAuthFragmentsComponent implements AmcAuthFragmentsComponent {
  private Provider<AmcSignInPresenter> provideAmsSignInPresenterProvider;

  private Provider<AmcSignUpPresenter> provideAmsSignUpPresenterProvider;

  /**
   * Only the Builder creates it, and only after both of its requirements are met.
   */
  private DaggerAmcAuthFragmentsComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // DoubleCheck keeps the first presenter it builds, so every later injection from this
    // component gets that same instance. Each new component builds its own.
    this.provideAmsSignInPresenterProvider =
        DoubleCheck.provider(
            AmcAuthFragmentsModule_ProvideAmsSignInPresenterFactory.create(
                builder.amcAuthFragmentsModule));
    this.provideAmsSignUpPresenterProvider =
        DoubleCheck.provider(
            AmcAuthFragmentsModule_ProvideAmsSignUpPresenterFactory.create(
                builder.amcAuthFragmentsModule));
  }

  @Override
  public void inject(AmcSignInFragment amcSignInFragment) {
    injectAmcSignInFragment(amcSignInFragment);
  }

  @Override
  public void inject(AmcSignUpFragment amcSignUpFragment) {
    injectAmcSignUpFragment(amcSignUpFragment);
  }

  private AmcSignInFragment injectAmcSignInFragment(AmcSignInFragment instance) {
    // Two AmcSignInFragments injected from one component share one presenter.
    AmcSignInFragment_MembersInjector.injectMPresenter(
        instance, provideAmsSignInPresenterProvider.get());
    return instance;
  }

  private AmcSignUpFragment injectAmcSignUpFragment(AmcSignUpFragment instance) {
    AmcSignUpFragment_MembersInjector.injectPresenter(
        instance, provideAmsSignUpPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private AmcAuthFragmentsModule amcAuthFragmentsModule;

    private AppComponent appComponent;

    private Builder() {}

    public AmcAuthFragmentsComponent build() {
      // build throws IllegalStateException when either the module or the AppComponent was never
      // set.
      Preconditions.checkBuilderRequirement(amcAuthFragmentsModule, AmcAuthFragmentsModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerAmcAuthFragmentsComponent(this);
    }

    public Builder amcAuthFragmentsModule(AmcAuthFragmentsModule amcAuthFragmentsModule) {
      // A null argument fails here at once with NullPointerException, not later in build.
      this.amcAuthFragmentsModule = Preconditions.checkNotNull(amcAuthFragmentsModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
