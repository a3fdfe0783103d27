/*
 * Wraps TribuneModule.provideWebService as a Factory: get reads a Retrofit from the stored
 * provider and asks the module for the TribuneService implementation that Retrofit creates from
 * it, throwing if that is null. The Retrofit is resolved on each call, so each call yields a new
 * service object.
 */
package com.dravetec.core.di.modules;

import com.dravetec.core.api.TribuneService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class TribuneModule_ProvideWebServiceFactory implements Factory<TribuneService> {
  private final TribuneModule module;

  private final Provider<Retrofit> retrofitProvider;

  public TribuneModule_ProvideWebServiceFactory(
      TribuneModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TribuneService get() {
    return provideInstance(module, retrofitProvider);
  }

  public static TribuneService provideInstance(
      TribuneModule module, Provider<Retrofit> retrofitProvider) {
    return proxyProvideWebService(module, retrofitProvider.get());
  }

  public static TribuneModule_ProvideWebServiceFactory create(
      TribuneModule module, Provider<Retrofit> retrofitProvider) {
    return new TribuneModule_ProvideWebServiceFactory(module, retrofitProvider);
  }

  /**
   * Called directly by DaggerTribuneComponent with a Retrofit it has just built.
   */
  public static TribuneService proxyProvideWebService(
      TribuneModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideWebService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
