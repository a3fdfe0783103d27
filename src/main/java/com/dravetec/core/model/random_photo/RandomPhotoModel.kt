/*
 * Abstracts fetching one random photo URL per orientation as an Rx Single.
 */
package com.dravetec.core.model.random_photo

import io.reactivex.Single

interface RandomPhotoModel {

    fun getRandomPhotoPortrait(): Single<String>
    fun getRandomPhotoLandscape(): Single<String>
}
