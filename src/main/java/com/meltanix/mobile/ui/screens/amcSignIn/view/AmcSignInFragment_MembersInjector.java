/*
 * Sets the fragment's presenter field from a Dagger provider. injectMembers asks the provider for
 * a presenter on each call and assigns it through injectMPresenter. That method writes the
 * package-private field directly, so the field cannot be made private.
 */
package com.meltanix.mobile.ui.screens.amcSignIn.view;

import com.meltanix.mobile.ui.screens.amcSignIn.presenter.AmcSignInPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AmcSignInFragment_MembersInjector implements MembersInjector<AmcSignInFragment> {
  private final Provider<AmcSignInPresenter> presenterProvider;

  public AmcSignInFragment_MembersInjector(Provider<AmcSignInPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AmcSignInFragment> create(
      Provider<AmcSignInPresenter> presenterProvider) {
    return new AmcSignInFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AmcSignInFragment instance) {
    // Each injection makes a fresh get() call; whether that returns a new instance depends on the
    // provider's scoping.
    injectMPresenter(instance, presenterProvider.get());
  }

  public static void injectMPresenter(AmcSignInFragment instance, AmcSignInPresenter mPresenter) {
    instance.presenter = mPresenter;
  }
}
