/*
 * Supplies app-wide objects from the Application given to its constructor: that Application, its
 * default SharedPreferences and a Handler, each marked singleton so a scoped component keeps one
 * instance.
 */
package com.dravetec.core.di.modules;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {
    private Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Application provideApplication() {
        return application;
    }

    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences(Application application) {
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * A Handler created with no arguments binds to the Looper of the thread that calls this
     * method.
     */
    @Provides
    @Singleton
    Handler provideHandler() { return new Handler(); }
}
