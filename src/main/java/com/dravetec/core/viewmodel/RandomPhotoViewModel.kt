/*
 * Requests a random photo from the shared UnsplashApiModelImpl and tracks the subscription.
 */
package com.dravetec.core.viewmodel

import android.content.res.Configuration
import androidx.lifecycle.Lifecycle
import com.dravetec.core.AppClass
import com.dravetec.core.model.random_photo.RandomPhotoModel
import com.dravetec.core.model.random_photo.UnsplashApiModelImpl
import io.reactivex.Single

class RandomPhotoViewModel(lifecycle: Lifecycle) : BaseViewModel(lifecycle) {

    private val model: RandomPhotoModel = UnsplashApiModelImpl

    fun getRandomPhoto(): Single<String> {
        // Only ORIENTATION_PORTRAIT selects the portrait call, and every other orientation value
        // uses the landscape call. Orientation is read when this method runs, not at subscription.
        return with(AppClass.get()) { if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) model.getRandomPhotoPortrait() else model.getRandomPhotoLandscape() }.trackSingle()
    }
}
