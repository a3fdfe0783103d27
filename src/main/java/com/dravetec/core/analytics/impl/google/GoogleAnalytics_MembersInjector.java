/*
 * Dagger members injector that sets the prefs field of a GoogleAnalytics instance from a
 * SharedPreferences provider.
 */
package com.dravetec.core.analytics.impl.google;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GoogleAnalytics_MembersInjector implements MembersInjector<GoogleAnalytics> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public GoogleAnalytics_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<GoogleAnalytics> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new GoogleAnalytics_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(GoogleAnalytics instance) {
    // The provider is asked once per injection.
    injectMPrefs(instance, sharedPreferencesProvider.get());
  }

  /**
   * Lets callers set the field directly without going through a provider.
   */
  public static void injectMPrefs(GoogleAnalytics instance, SharedPreferences mPrefs) {
    instance.prefs = mPrefs;
  }
}
