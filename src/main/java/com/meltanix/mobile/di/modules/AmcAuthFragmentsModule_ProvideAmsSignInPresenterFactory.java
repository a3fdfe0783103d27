/*
 * Factory that yields an AmcSignInPresenter from a given AmcAuthFragmentsModule. Both get and
 * provideInstance reach proxyProvideAmsSignInPresenter, which calls the module's provider method.
 * Nothing here caches, so each call builds a new presenter.
 */
package com.meltanix.mobile.di.modules;

import com.meltanix.mobile.ui.screens.amcSignIn.presenter.AmcSignInPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AmcAuthFragmentsModule_ProvideAmsSignInPresenterFactory implements Factory<AmcSignInPresenter> {
  private final AmcAuthFragmentsModule module;

  public AmcAuthFragmentsModule_ProvideAmsSignInPresenterFactory(AmcAuthFragmentsModule module) {
    this.module = module;
  }

  @Override
  public AmcSignInPresenter get() {
    return provideInstance(module);
  }

  public static AmcSignInPresenter provideInstance(AmcAuthFragmentsModule module) {
    return proxyProvideAmsSignInPresenter(module);
  }

  public static AmcAuthFragmentsModule_ProvideAmsSignInPresenterFactory create(
      AmcAuthFragmentsModule module) {
    return new AmcAuthFragmentsModule_ProvideAmsSignInPresenterFactory(module);
  }

  /**
   * If the module's provider returns null, this throws NullPointerException with the given message
   * instead of returning null.
   */
  public static AmcSignInPresenter proxyProvideAmsSignInPresenter(AmcAuthFragmentsModule instance) {
    return Preconditions.checkNotNull(
        instance.provideAmsSignInPresenter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
