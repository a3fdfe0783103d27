/*
 * Android ViewModel that forwards schedule requests to a TribunePresenter. The constructor builds
 * a Dagger TribuneComponent with a new TribuneModule and injects the presenter field, so the field
 * is set before loadSchedule can run. The returned Disposable is left to the caller to dispose.
 */
package com.dravetec.core.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.dravetec.core.api.response.TribuneResponse;
import com.dravetec.core.di.components.DaggerTribuneComponent;
import com.dravetec.core.di.modules.TribuneModule;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Map;

import javax.inject.Inject;

public class TribuneViewModel extends AndroidViewModel {

    @Inject
    TribunePresenter presenter;

    public TribuneViewModel(Application application) {
        super(application);

        DaggerTribuneComponent.builder()
                .tribuneModule(new TribuneModule())
                .build()
                .inject(this);
    }

    public Disposable loadSchedule(String brand, Map<String, String> streams,
                                          DisposableSingleObserver<TribuneResponse> subscriber) {
        return presenter.loadSchedule(brand, streams, subscriber);
    }
}
