/*
 * Singleton CatalogModel that passes each catalog request to the apiModel inherited from
 * BaseApiModel. It configures that base class with a fixed base URL and the CatalogApiModel
 * interface type.
 */
package com.dravetec.core.model.catalog

import com.dravetec.core.model.BaseApiModel
import com.dravetec.core.model.catalog.schema.AmcnCatalogPost
import io.reactivex.Single
import okhttp3.logging.HttpLoggingInterceptor

private const val CATALOG_BASE_URL = "https://universal-search.example/"

object CatalogModelImpl : BaseApiModel<CatalogApiModel>(CATALOG_BASE_URL), CatalogModel {
    /**
     * Catalog HTTP traffic is not logged at this level.
     */
    override fun getLogLevel(): HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.NONE

    override fun getApiClass(): Class<CatalogApiModel> = CatalogApiModel::class.java

    override fun getCatalog(url: String): Single<AmcnCatalogPost> {
        return apiModel.getCatalog(url)
    }

}
