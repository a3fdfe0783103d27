/*
 * Declares the app-wide singleton graph built from AppModule: it exposes the Application and
 * SharedPreferences to dependent components, and its inject methods fill the preference field of
 * the analytics type and of both presenter types.
 */
package com.dravetec.core.di.components;

import android.app.Application;
import android.content.SharedPreferences;

import com.dravetec.core.analytics.impl.google.GoogleAnalytics;
import com.dravetec.core.di.modules.AppModule;
import com.dravetec.core.viewmodel.LiveStreamPresenter;
import com.dravetec.core.viewmodel.PlaybackPresenter;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component (modules = AppModule.class)
public interface AppComponent {
    Application application();
    SharedPreferences sharedPreferences();
    void inject(GoogleAnalytics googleAnalytics);
    void inject(PlaybackPresenter playbackPresenter);
    void inject(LiveStreamPresenter liveStreamPresenter);
}
