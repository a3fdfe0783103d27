/*
 * Implements AppComponent by wiring AppModule's provider methods into cached providers. A caller
 * obtains a Builder, passes an AppModule, then calls build; the constructor creates the providers
 * at once, and every accessor and inject method reads from them. Both providers are wrapped in
 * DoubleCheck, so the Application and the SharedPreferences are each created once per component
 * instance and then shared by all injections.
 */
package com.dravetec.core.di.components;

import android.app.Application;
import android.content.SharedPreferences;

import com.dravetec.core.analytics.impl.google.GoogleAnalytics;
import com.dravetec.core.analytics.impl.google.GoogleAnalytics_MembersInjector;
import com.dravetec.core.di.modules.AppModule;
import com.dravetec.core.di.modules.AppModule_ProvideApplicationFactory;
import com.dravetec.core.di.modules.AppModule_ProvideSharedPreferencesFactory;
import com.dravetec.core.viewmodel.LiveStreamPresenter;
import com.dravetec.core.viewmodel.LiveStreamPresenter_MembersInjector;
import com.dravetec.core.viewmodel.PlaybackPresenter;
import com.dravetec.core.viewmodel.PlaybackPresenter_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Application> applicationProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.applicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));
    // The preferences factory receives the cached application provider rather than the module's
    // raw field, so resolving preferences reuses the single Application. This assignment must come
    // after the one above, or it would be handed a null provider.
    this.sharedPreferencesProvider =
        DoubleCheck.provider(
            AppModule_ProvideSharedPreferencesFactory.create(
                builder.appModule, applicationProvider));
  }

  @Override
  public Application application() {
    return applicationProvider.get();
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return sharedPreferencesProvider.get();
  }

  @Override
  public void inject(GoogleAnalytics googleAnalytics) {
    injectGoogleAnalytics(googleAnalytics);
  }

  @Override
  public void inject(PlaybackPresenter playbackPresenter) {
    injectPlaybackPresenter(playbackPresenter);
  }

  @Override
  public void inject(LiveStreamPresenter liveStreamPresenter) {
    injectLiveStreamPresenter(liveStreamPresenter);
  }

  /**
   * Each inject helper reads from the same cached provider, so all three injected types receive
   * the same SharedPreferences object.
   */
  private GoogleAnalytics injectGoogleAnalytics(GoogleAnalytics instance) {
    GoogleAnalytics_MembersInjector.injectMPrefs(instance, sharedPreferencesProvider.get());
    return instance;
  }

  private PlaybackPresenter injectPlaybackPresenter(PlaybackPresenter instance) {
    PlaybackPresenter_MembersInjector.injectSharedPreferences(
        instance, sharedPreferencesProvider.get());
    return instance;
  }

  private LiveStreamPresenter injectLiveStreamPresenter(LiveStreamPresenter instance) {
    LiveStreamPresenter_MembersInjector.injectSharedPreferences(
        instance, sharedPreferencesProvider.get());
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      // Throws if appModule was never supplied; AppModule needs an Application in its constructor,
      // so build cannot create a default one.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
