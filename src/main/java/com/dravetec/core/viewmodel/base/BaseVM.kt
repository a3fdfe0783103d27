/*
 * Base for view models that publish a DataState through LiveData and reload when premiere status
 * turns true. Construction subscribes forever to the shared auth model's premier-status LiveData,
 * and onCleared removes that observer. Subclasses post Success, Empty or Error into
 * mutableDataState, and outside code sees only the read-only dataState.
 */
package com.dravetec.core.viewmodel.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.dravetec.core.extensions.asLiveData
import com.dravetec.core.model.auth.SharedAuthModel

import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class BaseVM<Data : Any> : DisposableViewModel(), KoinComponent {
    protected val authModel: SharedAuthModel by inject()
    protected val mutableDataState = MutableLiveData<DataState<Data>>()
    private val dataStateLive: LiveData<DataState<Data>> = mutableDataState.asLiveData()
    val dataState: LiveData<DataState<Data>>
        get() = dataStateLive

    abstract fun reload()

    /**
     * Only a true value reloads, and not when skipReload is set. The flag is cleared after every
     * delivery, so later changes always reload.
     */
    private val premierObserver = Observer<Boolean> {
        if (it) {
            if (!skipReload) {
                reload()
            }
        }
        skipReload = false
    }

    // Set when a premiere status is already cached, so its initial delivery does not trigger a reload
    private var skipReload = false

    init {
        // Must be set before observeForever, which hands an already-held value to the new observer
        // straight away.
        skipReload = authModel.premierStatusChangedLiveData.value != null
        authModel.premierStatusChangedLiveData.observeForever(premierObserver)
    }

    override fun onCleared() {
        authModel.premierStatusChangedLiveData.removeObserver(premierObserver)
        super.onCleared()
    }

    /**
     * Empty and Error extend DataState<Nothing>, so through covariance they fit any Data type.
     */
    sealed class DataState<out Data> {
        fun isSuccess() = this is Success<Data>
        fun isEmpty() = this is Empty
        fun isError() = this is Error

        class Success<Data>(val data: Data) : DataState<Data>()
        object Empty : DataState<Nothing>()
        class Error(val throwable: Throwable) : DataState<Nothing>()
    }
}
