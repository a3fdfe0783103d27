/*
 * Fetches a content-compiler manifest for the page named by getManifestId, optionally a specific
 * manifest id, and publishes it as a DataState. Loading starts in init and runs again on reload,
 * which BaseVM triggers on premier-status changes. A response counts as a result only if its
 * success flag is true. Its data is then cast unchecked to Data and posted as Success; any failure
 * is posted as Error.
 */
package com.dravetec.core.viewmodel.base

import com.dravetec.core.AmcThrowable
import com.dravetec.core.analytics.base.BaseAnalyticsController
import com.dravetec.core.analytics.events.ScreenEvent
import com.dravetec.core.analytics.events.ScreenEventParamsCC
import com.dravetec.core.model.amcn.content_compiler.ContentCompilerRepository
import com.dravetec.core.model.amcn.content_compiler.schema.Page

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import org.koin.core.inject

abstract class ManifestVM<Data : Any>(
        private val manifestId: String? = null
) : BaseVM<Data>() {
    protected val contentCompilerRepository: ContentCompilerRepository by inject()
    private val analyticsController: BaseAnalyticsController by inject()
    protected abstract fun getManifestId(): String

    /**
     * getManifestId is called from this init, before subclass properties are initialized, so it
     * must not rely on them.
     */
    init {
        loadManifest(manifestId)
    }

    protected fun loadManifest(id: String? = null) {
        // With an id, the two-argument lookup is tried. If it yields null, or no id was given, the
        // one-argument lookup is used.
        val manifest = (if (id == null) null else contentCompilerRepository.getManifest(getManifestId(), id))
                ?: contentCompilerRepository.getManifest(getManifestId())
        // The work runs on the io scheduler, so results are posted with postValue rather than set
        // on the calling thread.
        manifest.subscribeOn(Schedulers.io())
                .addDisposableOnSubscribe()
                .flatMap {
                    // Comparing with true makes a null success flag count as failure.
                    if (it.success == true) {
                        Single.just(it)
                    } else {
                        Single.error(AmcThrowable(it.error))
                    }
                }
                .map {
                    // The generic cast is unchecked at runtime, so a payload of another type fails
                    // only where Data is used.
                    @Suppress("UNCHECKED_CAST")
                    it.data as Data
                }
                .subscribe({
                    mutableDataState.postValue(DataState.Success(it))
                }, {
                    mutableDataState.postValue(DataState.Error(it))
                })
    }

    override fun reload() {
        // Reload reuses the constructor's id, not any id passed to a later loadManifest call.
        loadManifest(manifestId)
    }

    fun triggerScreenView(screenName: String, page: Page) {
        analyticsController.onEvent(ScreenEvent.View(ScreenEventParamsCC(screenName, page, getManifestId())))
    }
}
