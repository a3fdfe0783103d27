/*
 * Holds endpoint strings that Gson reads from JSON, with each field mapped from its snake_case key
 * by @SerializedName. Every field is nullable, so a key that is missing from the payload leaves
 * that field null. Serializable lets the whole object be written with Java serialization.
 */
package com.dravetec.core.model.amcn.feeds.schema.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HardcodedEndpoints(
    @SerializedName("ad_tag")
    val adTag: String?,

    @SerializedName("custom_dimensions")
    val customDimensions: String?,

    @SerializedName("error")
    val error: String?,

    @SerializedName("mvpd")
    val mvpd: String?,

    @SerializedName("navigation")
    val navigation: String?,

    @SerializedName("pages")
    val pages: String?,

    @SerializedName("playlist")
    val playlist: String?,

    @SerializedName("posts")
    val posts: String?,

    @SerializedName("search_terms")
    val searchTerms: String?,

    @SerializedName("eligibility_error")
    val eligibilityError: String?,

    @SerializedName("sunset")
    val sunset: String?,
) : Serializable
