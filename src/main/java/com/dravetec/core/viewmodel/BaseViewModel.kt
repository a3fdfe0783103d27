/*
 * Serves as the base for view models that collect Rx subscriptions in one CompositeDisposable and
 * clear it when the given lifecycle emits ON_STOP. Subclasses call trackSingle or trackCompletable
 * on a stream. The doOnSubscribe hook registers the disposable only when someone subscribes, so
 * streams that are never subscribed add nothing.
 */
package com.dravetec.core.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dravetec.core.utils.Logger
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * its our job to manage view model disposables
 */
@Deprecated(
    message = "use android view  model",
    replaceWith = ReplaceWith("DisposableViewModel")
)
abstract class BaseViewModel(private val lifecycle: Lifecycle) : LifecycleObserver {

    private val disposables: CompositeDisposable

    init {
        lifecycle.addObserver(this)
        disposables = CompositeDisposable()
    }

    protected fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    protected fun <T : Any> Single<T>.trackSingle(): Single<T> {
        return doOnSubscribe {
            addDisposable(it)
        }
    }

    protected fun Completable.trackCompletable(): Completable {
        return doOnSubscribe {
            addDisposable(it)
        }
    }

    protected fun clearDisposables() {
        // clear disposes every held subscription but leaves the container usable, so tracking
        // keeps working after a stop.
        disposables.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun stop() {
        // onStopped runs before the clear, so subclasses still see live subscriptions there.
        onStopped()
        clearDisposables()
    }

    protected open fun onStopped() {

    }

    protected companion object {
        /**
         * DummyLifecycle ignores observers and always reports RESUMED, so it never dispatches
         * events. A debug line is logged for each instance.
         */
        class DummyLifecycle : Lifecycle() {
            init {
                Logger.d(
                    BaseViewModel::class.java.simpleName,
                    "Created Dummy lifecycle, do not create view models outside lifecycle owners"
                )
            }

            override fun addObserver(observer: LifecycleObserver) {}

            override fun removeObserver(observer: LifecycleObserver) {}

            override fun getCurrentState() = State.RESUMED
        }
    }
}
