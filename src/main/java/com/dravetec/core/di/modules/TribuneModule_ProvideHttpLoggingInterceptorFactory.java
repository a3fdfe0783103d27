/*
 * Wraps TribuneModule.provideHttpLoggingInterceptor as a Factory: get, provideInstance and
 * proxyProvideHttpLoggingInterceptor form a straight delegation chain that ends in the module
 * method and throws on a null result. No instance is cached, so each call produces a new
 * interceptor.
 */
package com.dravetec.core.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class TribuneModule_ProvideHttpLoggingInterceptorFactory
    implements Factory<HttpLoggingInterceptor> {
  private final TribuneModule module;

  public TribuneModule_ProvideHttpLoggingInterceptorFactory(TribuneModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideInstance(module);
  }

  public static HttpLoggingInterceptor provideInstance(TribuneModule module) {
    return proxyProvideHttpLoggingInterceptor(module);
  }

  public static TribuneModule_ProvideHttpLoggingInterceptorFactory create(TribuneModule module) {
    return new TribuneModule_ProvideHttpLoggingInterceptorFactory(module);
  }

  /**
   * DaggerTribuneComponent calls this static method directly each time it builds an OkHttpClient.
   */
  public static HttpLoggingInterceptor proxyProvideHttpLoggingInterceptor(TribuneModule instance) {
    return Preconditions.checkNotNull(
        instance.provideHttpLoggingInterceptor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
