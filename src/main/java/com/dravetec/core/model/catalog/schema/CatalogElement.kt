/*
 * One catalog entry as Gson maps it from JSON. Every field is nullable because any key may be
 * missing. The id is read from the "@id" key, duration and year stay raw strings, and the image is
 * nested in an ImageElement.
 */
package com.dravetec.core.model.catalog.schema

import com.google.gson.annotations.SerializedName

data class CatalogElement(


        @SerializedName("@id")
        val id: String?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("description")
        val description: String?,
        @SerializedName("url")
        val url: String?,
        @SerializedName("post_id")
        val postId: String?,
        @SerializedName("duration")
        val duration: String?,
        @SerializedName("image")
        val imageElement: ImageElement?,
        @SerializedName("year")
        val year: String?


)
