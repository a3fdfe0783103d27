/*
 * Factory that yields an AmcSignUpPresenter from a given AmcAuthFragmentsModule. Both get and
 * provideInstance reach proxyProvideAmsSignUpPresenter, which calls the module's provider method.
 * Nothing here caches, so each call builds a new presenter.
 */
package com.meltanix.mobile.di.modules;

import com.meltanix.mobile.ui.screens.amcSignUp.presenter.AmcSignUpPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AmcAuthFragmentsModule_ProvideAmsSignUpPresenterFactory implements Factory<AmcSignUpPresenter> {
  private final AmcAuthFragmentsModule module;

  public AmcAuthFragmentsModule_ProvideAmsSignUpPresenterFactory(AmcAuthFragmentsModule module) {
    this.module = module;
  }

  @Override
  public AmcSignUpPresenter get() {
    return provideInstance(module);
  }

  public static AmcSignUpPresenter provideInstance(AmcAuthFragmentsModule module) {
    return proxyProvideAmsSignUpPresenter(module);
  }

  public static AmcAuthFragmentsModule_ProvideAmsSignUpPresenterFactory create(
      AmcAuthFragmentsModule module) {
    return new AmcAuthFragmentsModule_ProvideAmsSignUpPresenterFactory(module);
  }

  /**
   * If the module's provider returns null, this throws NullPointerException with the given message
   * instead of returning null.
   */
  public static AmcSignUpPresenter proxyProvideAmsSignUpPresenter(AmcAuthFragmentsModule instance) {
    return Preconditions.checkNotNull(
        instance.provideAmsSignUpPresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
