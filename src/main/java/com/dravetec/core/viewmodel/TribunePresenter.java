/*
 * Requests a schedule from TribuneService for a brand and a map of stream parameters, with both
 * boolean flags set to true. The call runs on a new thread and its result goes to the caller's
 * observer on the Android main thread. The returned Disposable is that same observer, so disposing
 * it stops delivery.
 */
package com.dravetec.core.viewmodel;

import com.dravetec.core.api.TribuneService;
import com.dravetec.core.api.response.TribuneResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class TribunePresenter {

    private TribuneService tribuneService;

    public TribunePresenter(TribuneService tribuneService) {
        this.tribuneService = tribuneService;
    }

    public Disposable loadSchedule(String brand, Map<String, String> streams,
                                          DisposableSingleObserver<TribuneResponse> subscriber) {

        return tribuneService.getSchedule(brand, streams, true, true)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);
    }
}
