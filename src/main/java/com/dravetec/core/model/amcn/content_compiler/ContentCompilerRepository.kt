/*
 * Fetches a content manifest by manifest type, with or without an item id, as a Single.
 */
package com.dravetec.core.model.amcn.content_compiler

import com.dravetec.core.model.amcn.content_compiler.schema.ContentCompilerResponse
import io.reactivex.Single

interface ContentCompilerRepository {
    fun getManifest(manifestType: String): Single<ContentCompilerResponse>
    fun getManifest(manifestType: String, id: String): Single<ContentCompilerResponse>
}
