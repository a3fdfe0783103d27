/*
 * Supplies an AppFragmentManager by delegating to the AppClass given at construction and passing
 * it the Application; the binding carries no scope, so any caching is up to the component.
 */
package com.dravetec.core.di.modules;

import android.app.Application;

import com.dravetec.core.AppClass;
import com.dravetec.core.utils.AppFragmentManager;

import dagger.Provides;

@dagger.Module
public class FragmentPresenterModule {
    private AppClass appClass;

    public FragmentPresenterModule(AppClass appClass) {
        this.appClass = appClass;
    }

    @Provides
    AppFragmentManager provideFragmentManager(Application application) {
        return appClass.getFragmentPresenter(application);
    }
}
