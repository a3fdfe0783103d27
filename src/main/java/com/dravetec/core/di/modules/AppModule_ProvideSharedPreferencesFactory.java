/*
 * Wraps AppModule.provideSharedPreferences as a Factory whose Application comes from a provider. A
 * get call resolves the Application from applicationProvider, passes it to the module, and checks
 * the result for null before returning it.
 */
package com.dravetec.core.di.modules;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSharedPreferencesFactory
    implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public AppModule_ProvideSharedPreferencesFactory(
      AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideInstance(module, applicationProvider);
  }

  /**
   * Resolves the Application at call time rather than at construction, so the provider is read
   * only when preferences are actually requested.
   */
  public static SharedPreferences provideInstance(
      AppModule module, Provider<Application> applicationProvider) {
    return proxyProvideSharedPreferences(module, applicationProvider.get());
  }

  public static AppModule_ProvideSharedPreferencesFactory create(
      AppModule module, Provider<Application> applicationProvider) {
    return new AppModule_ProvideSharedPreferencesFactory(module, applicationProvider);
  }

  /**
   * The null check turns a null from the module into an exception carrying this message.
   */
  public static SharedPreferences proxyProvideSharedPreferences(
      AppModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.provideSharedPreferences(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
