/*
 * Wraps TribuneModule.provideTribunePresenter as a Factory: get resolves a TribuneService from the
 * stored provider and passes it to the module, which constructs a new TribunePresenter around it,
 * then throws if the result is null. Nothing is cached here, so separate calls yield separate
 * presenters, each holding whatever service the provider returns.
 */
package com.dravetec.core.di.modules;

import com.dravetec.core.api.TribuneService;
import com.dravetec.core.viewmodel.TribunePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TribuneModule_ProvideTribunePresenterFactory
    implements Factory<TribunePresenter> {
  private final TribuneModule module;

  private final Provider<TribuneService> tribuneServiceProvider;

  public TribuneModule_ProvideTribunePresenterFactory(
      TribuneModule module, Provider<TribuneService> tribuneServiceProvider) {
    this.module = module;
    this.tribuneServiceProvider = tribuneServiceProvider;
  }

  @Override
  public TribunePresenter get() {
    return provideInstance(module, tribuneServiceProvider);
  }

  public static TribunePresenter provideInstance(
      TribuneModule module, Provider<TribuneService> tribuneServiceProvider) {
    return proxyProvideTribunePresenter(module, tribuneServiceProvider.get());
  }

  public static TribuneModule_ProvideTribunePresenterFactory create(
      TribuneModule module, Provider<TribuneService> tribuneServiceProvider) {
    return new TribuneModule_ProvideTribunePresenterFactory(module, tribuneServiceProvider);
  }

  /**
   * DaggerTribuneComponent takes this static path for every TribuneViewModel injection, so each
   * view model receives its own presenter.
   */
  public static TribunePresenter proxyProvideTribunePresenter(
      TribuneModule instance, TribuneService tribuneService) {
    return Preconditions.checkNotNull(
        instance.provideTribunePresenter(tribuneService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
