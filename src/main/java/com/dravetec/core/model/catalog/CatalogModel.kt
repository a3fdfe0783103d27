/*
 * Fetches a catalog post from a URL that the caller supplies.
 */
package com.dravetec.core.model.catalog

import com.dravetec.core.model.catalog.schema.AmcnCatalogPost
import io.reactivex.Single

interface CatalogModel {

    fun getCatalog(url: String): Single<AmcnCatalogPost>
}
