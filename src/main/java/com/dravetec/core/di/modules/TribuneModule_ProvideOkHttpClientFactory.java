/*
 * Wraps TribuneModule.provideOkHttpClient as a Factory that takes its logging interceptor from a
 * provider. A get call first resolves the interceptor, then asks the module for a client built
 * around it, and throws if the module returns null. Nothing is cached, so every call builds a new
 * client.
 */
package com.dravetec.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class TribuneModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final TribuneModule module;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public TribuneModule_ProvideOkHttpClientFactory(
      TribuneModule module, Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    this.module = module;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, httpLoggingInterceptorProvider);
  }

  /**
   * Reads the interceptor from its provider on each call, so clients built here get whatever
   * instances that provider returns, which may differ between calls.
   */
  public static OkHttpClient provideInstance(
      TribuneModule module, Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    return proxyProvideOkHttpClient(module, httpLoggingInterceptorProvider.get());
  }

  public static TribuneModule_ProvideOkHttpClientFactory create(
      TribuneModule module, Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    return new TribuneModule_ProvideOkHttpClientFactory(
        module, httpLoggingInterceptorProvider);
  }

  public static OkHttpClient proxyProvideOkHttpClient(
      TribuneModule instance, HttpLoggingInterceptor httpLoggingInterceptor) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(httpLoggingInterceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
