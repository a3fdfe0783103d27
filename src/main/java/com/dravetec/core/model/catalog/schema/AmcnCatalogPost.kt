/*
 * Gson root of a catalog response; its elements may be null.
 */
package com.dravetec.core.model.catalog.schema

import com.google.gson.annotations.SerializedName

data class AmcnCatalogPost(
        @SerializedName("dataFeedElement")
        val dataFeed: List<CatalogElement>?
)
