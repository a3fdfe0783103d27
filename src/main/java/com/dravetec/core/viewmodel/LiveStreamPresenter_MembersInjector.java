/*
 * Dagger members injector for LiveStreamPresenter. It holds a SharedPreferences provider;
 * injectMembers takes one instance from the provider and writes it into the presenter's
 * package-private field. The static injectSharedPreferences lets the component assign the field
 * directly without an injector instance.
 */
package com.dravetec.core.viewmodel;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveStreamPresenter_MembersInjector implements MembersInjector<LiveStreamPresenter> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public LiveStreamPresenter_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<LiveStreamPresenter> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new LiveStreamPresenter_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(LiveStreamPresenter instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(LiveStreamPresenter instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
