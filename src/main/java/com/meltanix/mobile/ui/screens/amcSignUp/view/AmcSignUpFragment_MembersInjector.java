/*
 * Fills the fragment's presenter field from a provider. injectMembers takes a presenter from the
 * provider and assigns it to the package-visible field. The static injectPresenter makes the same
 * assignment with a ready instance.
 */
package com.meltanix.mobile.ui.screens.amcSignUp.view;

import com.meltanix.mobile.ui.screens.amcSignUp.presenter.AmcSignUpPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AmcSignUpFragment_MembersInjector
    implements MembersInjector<AmcSignUpFragment> {
  private final Provider<AmcSignUpPresenter> presenterProvider;

  public AmcSignUpFragment_MembersInjector(Provider<AmcSignUpPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AmcSignUpFragment> create(
      Provider<AmcSignUpPresenter> presenterProvider) {
    return new AmcSignUpFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AmcSignUpFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(AmcSignUpFragment instance, AmcSignUpPresenter presenter) {
    instance.presenter = presenter;
  }
}
