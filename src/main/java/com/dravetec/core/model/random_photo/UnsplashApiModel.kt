/*
 * Declares the Retrofit interface for the random-photo endpoint, with its base URL, orientation
 * values and authorization header pieces kept as constants.
 */
package com.dravetec.core.model.random_photo

import com.dravetec.core.model.random_photo.schema.UnsplashResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface UnsplashApiModel {

    companion object {
        const val BASE_URL = "https://api.unsplash.com/"
        const val PORTRAIT = "portrait"
        const val LANDSCAPE = "landscape"
        private const val ACCESS_KEY = "YOUR_UNSPLASH_ACCESS_KEY"
        private const val AUTHORIZATION = "Authorization"
        private const val ORIENTATION = "orientation"
    }


    /**
     * The header is assembled at compile time from the private constants, so every request carries
     * the same Client-ID; orientation goes out as a query parameter, PORTRAIT or LANDSCAPE.
     */
    @GET("photos/random")
    @Headers(AUTHORIZATION + ": Client-ID " + ACCESS_KEY)
    fun getRandomImage(
        @Query(ORIENTATION) orientation: String)
    : Single<UnsplashResponse>

}
