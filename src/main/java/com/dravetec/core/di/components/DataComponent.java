/*
 * Declares a component that takes the Application from AppComponent and uses
 * FragmentPresenterModule to inject a BaseActivity.
 */
package com.dravetec.core.di.components;

import com.dravetec.core.di.modules.FragmentPresenterModule;
import com.dravetec.core.ui.BaseActivity;

import dagger.Component;

@Component (dependencies = AppComponent.class,
        modules = FragmentPresenterModule.class)
public interface DataComponent {
    void inject(BaseActivity baseActivity);
}
