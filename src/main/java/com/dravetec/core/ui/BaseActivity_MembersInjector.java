/*
 * Sets BaseActivity's package-visible appFragmentManager field from a provider. create wraps the
 * provider; injectMembers asks it for an instance on each call and passes that instance to the
 * static injectAppFragmentManager, which can also be called directly.
 */
package com.dravetec.core.ui;

import com.dravetec.core.utils.AppFragmentManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<AppFragmentManager> appFragmentManagerProvider;

  public BaseActivity_MembersInjector(Provider<AppFragmentManager> appFragmentManagerProvider) {
    this.appFragmentManagerProvider = appFragmentManagerProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<AppFragmentManager> appFragmentManagerProvider) {
    return new BaseActivity_MembersInjector(appFragmentManagerProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    injectAppFragmentManager(instance, appFragmentManagerProvider.get());
  }

  public static void injectAppFragmentManager(BaseActivity instance,
      AppFragmentManager appFragmentManager) {
    instance.appFragmentManager = appFragmentManager;
  }
}
