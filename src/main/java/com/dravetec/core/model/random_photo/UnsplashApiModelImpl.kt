/*
 * Implements RandomPhotoModel on top of the Unsplash Retrofit interface that BaseApiModel exposes
 * as apiModel. Both methods issue the random-photo request with a fixed orientation and reduce the
 * response to the regular image URL.
 */
package com.dravetec.core.model.random_photo

import com.dravetec.core.model.BaseApiModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object UnsplashApiModelImpl : BaseApiModel<UnsplashApiModel>(UnsplashApiModel.BASE_URL), RandomPhotoModel {

    override fun getRandomPhotoPortrait(): Single<String> {

        // Each subscription runs the request on a new thread, and the result is observed on the
        // Android main thread; map then drops everything but urls.regular.
        return apiModel.getRandomImage(UnsplashApiModel.PORTRAIT)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.urls?.regular }
    }

    override fun getRandomPhotoLandscape(): Single<String> {

        return apiModel.getRandomImage(UnsplashApiModel.LANDSCAPE)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.urls?.regular }
    }




    override fun getApiClass(): Class<UnsplashApiModel> {
        return UnsplashApiModel::class.java
    }
}
