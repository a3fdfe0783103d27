/*
 * Builds read-only and filtered LiveData streams from DataState emissions. Each filter wraps its
 * source in a MediatorLiveData that forwards only matching states. The mediator observes its
 * source only while it is itself active.
 */
package com.dravetec.core.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.dravetec.core.viewmodel.base.BaseVM

/**
 * This returns the same instance typed as LiveData, which hides the setters from callers.
 */
fun <T> MutableLiveData<T>.asLiveData(): LiveData<T> = this

fun <D> LiveData<BaseVM.DataState<D>>.filterSuccess(): LiveData<BaseVM.DataState.Success<D>> {
    val result = MediatorLiveData<BaseVM.DataState.Success<D>>()
    // Non-matching states are dropped, so the result keeps its last matching value.
    result.addSource(this) {
        if (it is BaseVM.DataState.Success) result.value = it
    }
    return result.asLiveData()
}

fun <D> LiveData<BaseVM.DataState<D>>.filterEmpty(): LiveData<BaseVM.DataState.Empty> {
    val result = MediatorLiveData<BaseVM.DataState.Empty>()
    result.addSource(this) {
        if (it is BaseVM.DataState.Empty) result.value = it
    }
    return result.asLiveData()
}

fun <D> LiveData<BaseVM.DataState<D>>.filterError(): LiveData<BaseVM.DataState.Error> {
    val result = MediatorLiveData<BaseVM.DataState.Error>()
    result.addSource(this) {
        if (it is BaseVM.DataState.Error) result.value = it
    }
    return result.asLiveData()
}

/**
 * Passes on only the states of type [S].
 */
inline fun <reified S : BaseVM.DataState<*>> LiveData<out BaseVM.DataState<*>>.filterState(): LiveData<S> =
    MediatorLiveData<S>().also { result ->
        result.addSource(this) { state ->
            if (state is S) result.value = state
        }
    }
