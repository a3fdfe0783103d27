/*
 * Collects Rx subscriptions in one CompositeDisposable and disposes them all when the ViewModel is
 * cleared.
 */
package com.dravetec.core.viewmodel.base

import androidx.lifecycle.ViewModel

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class DisposableViewModel : ViewModel() {
    private val dissposables = CompositeDisposable()

    protected fun addDisposable(disposable: Disposable) {
        dissposables.add(disposable)
    }

    override fun onCleared() {
        dissposables.dispose()
        super.onCleared()
    }

    /**
     * Registers the Disposable at subscription time, so a chain needs no manual tracking to be
     * disposed in onCleared.
     */
    protected fun <T> Single<T>.addDisposableOnSubscribe(): Single<T> =
            doOnSubscribe(this@DisposableViewModel::addDisposable)
}
