/*
 * Fetches a catalog post for a URL through the shared CatalogModelImpl and tracks the
 * subscription. The base is always built with DummyLifecycle, so the ON_STOP clear never runs.
 */
package com.dravetec.core.viewmodel

import com.dravetec.core.viewmodel.BaseViewModel.Companion.DummyLifecycle
import androidx.lifecycle.Lifecycle
import com.dravetec.core.model.catalog.CatalogModel
import com.dravetec.core.model.catalog.CatalogModelImpl
import com.dravetec.core.model.catalog.schema.AmcnCatalogPost
import io.reactivex.Single

class CatalogViewModel : BaseViewModel(DummyLifecycle()) {

    private val model: CatalogModel = CatalogModelImpl

    fun getCatalog(url: String): Single<AmcnCatalogPost> {
        return model.getCatalog(url).trackSingle()
    }
}
