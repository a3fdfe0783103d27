/*
 * Wraps TribuneModule.provideRetrofit as a Factory fed by two providers. get resolves the Gson and
 * the OkHttpClient, passes both to the module, and rejects a null result with an exception. No
 * instance is kept, so each call constructs a new Retrofit.
 */
package com.dravetec.core.di.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class TribuneModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final TribuneModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public TribuneModule_ProvideRetrofitFactory(
      TribuneModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module, gsonProvider, okHttpClientProvider);
  }

  public static Retrofit provideInstance(
      TribuneModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    // Java evaluates arguments left to right, so gsonProvider.get runs before
    // okHttpClientProvider.get, matching the module method's parameter order.
    return proxyProvideRetrofit(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static TribuneModule_ProvideRetrofitFactory create(
      TribuneModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new TribuneModule_ProvideRetrofitFactory(module, gsonProvider, okHttpClientProvider);
  }

  /**
   * DaggerTribuneComponent calls this directly with objects it has just built, bypassing
   * providers.
   */
  public static Retrofit proxyProvideRetrofit(
      TribuneModule instance, Gson gson, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        instance.provideRetrofit(gson, okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
