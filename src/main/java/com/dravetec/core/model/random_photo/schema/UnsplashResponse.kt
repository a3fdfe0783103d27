/*
 * Gson model for the random-photo response, keeping only the regular image URL.
 */
package com.dravetec.core.model.random_photo.schema

import com.google.gson.annotations.SerializedName

data class UnsplashResponse (
        @SerializedName("urls") var urls: Urls?) {

    data class Urls (
            @SerializedName("regular")  var regular: String?)
}
