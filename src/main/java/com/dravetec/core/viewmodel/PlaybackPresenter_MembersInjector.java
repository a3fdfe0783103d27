/*
 * Dagger members injector for PlaybackPresenter. It keeps a SharedPreferences provider;
 * injectMembers takes one instance from it and assigns it to the presenter's package-private
 * field. The static injectSharedPreferences does the same assignment for a component that already
 * holds the value.
 */
package com.dravetec.core.viewmodel;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaybackPresenter_MembersInjector implements MembersInjector<PlaybackPresenter> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PlaybackPresenter_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<PlaybackPresenter> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PlaybackPresenter_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(PlaybackPresenter instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(PlaybackPresenter instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
