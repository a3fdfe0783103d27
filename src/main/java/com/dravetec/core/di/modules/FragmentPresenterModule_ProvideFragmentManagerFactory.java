/*
 * Wraps FragmentPresenterModule.provideFragmentManager as a Factory. A get call reads the
 * Application from the stored provider, hands it to the module, and rejects a null result with an
 * exception. The factory keeps no instance, so each get reaches the module again unless a caching
 * wrapper such as DoubleCheck sits in front.
 */
package com.dravetec.core.di.modules;

import android.app.Application;

import com.dravetec.core.utils.AppFragmentManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentPresenterModule_ProvideFragmentManagerFactory
    implements Factory<AppFragmentManager> {
  private final FragmentPresenterModule module;

  private final Provider<Application> applicationProvider;

  public FragmentPresenterModule_ProvideFragmentManagerFactory(
      FragmentPresenterModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppFragmentManager get() {
    return provideInstance(module, applicationProvider);
  }

  public static AppFragmentManager provideInstance(
      FragmentPresenterModule module, Provider<Application> applicationProvider) {
    return proxyProvideFragmentManager(module, applicationProvider.get());
  }

  /**
   * DaggerDataComponent uses this with a provider backed by the parent AppComponent and wraps the
   * result in DoubleCheck.
   */
  public static FragmentPresenterModule_ProvideFragmentManagerFactory create(
      FragmentPresenterModule module, Provider<Application> applicationProvider) {
    return new FragmentPresenterModule_ProvideFragmentManagerFactory(
        module, applicationProvider);
  }

  public static AppFragmentManager proxyProvideFragmentManager(
      FragmentPresenterModule instance, Application application) {
    return Preconditions.checkNotNull(
        instance.provideFragmentManager(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
