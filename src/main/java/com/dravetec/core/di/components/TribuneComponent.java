/*
 * Declares a component that builds Tribune networking objects from TribuneModule to inject a
 * TribuneViewModel.
 */
package com.dravetec.core.di.components;

import com.dravetec.core.di.modules.TribuneModule;
import com.dravetec.core.viewmodel.TribuneViewModel;

import dagger.Component;

@Component (modules = TribuneModule.class)
public interface TribuneComponent {
    void inject(TribuneViewModel viewModel);
}
