/*
 * Dagger members injector for TribuneViewModel. It holds a TribunePresenter provider;
 * injectMembers takes one presenter from it and assigns it to the view model's package-private
 * field. injectPresenter is the static form of that assignment.
 */
package com.dravetec.core.viewmodel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TribuneViewModel_MembersInjector implements MembersInjector<TribuneViewModel> {
  private final Provider<TribunePresenter> presenterProvider;

  public TribuneViewModel_MembersInjector(Provider<TribunePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TribuneViewModel> create(
      Provider<TribunePresenter> presenterProvider) {
    return new TribuneViewModel_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(TribuneViewModel instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(TribuneViewModel instance, TribunePresenter presenter) {
    instance.presenter = presenter;
  }
}
