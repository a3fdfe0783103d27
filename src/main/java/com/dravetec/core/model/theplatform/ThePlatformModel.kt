/*
 * Declares the contract for fetching a platform response by pId or by search query.
 */
package com.dravetec.core.model.theplatform

import com.dravetec.core.model.theplatform.schema.ThePlatformResponse
import io.reactivex.Single

interface ThePlatformModel {
    fun getThePlatformParams(pId: String): Single<ThePlatformResponse>
    fun search(query: String): Single<ThePlatformResponse>
}
