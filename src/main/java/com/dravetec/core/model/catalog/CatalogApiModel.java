/*
 * Retrofit interface that fetches the catalog from a full URL given on each call and emits one
 * parsed AmcnCatalogPost.
 */
package com.dravetec.core.model.catalog;

import com.dravetec.core.model.catalog.schema.AmcnCatalogPost;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CatalogApiModel {

    @GET
    Single<AmcnCatalogPost> getCatalog(@Url String url);
}
