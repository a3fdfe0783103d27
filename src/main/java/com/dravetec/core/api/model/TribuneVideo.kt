/*
 * Carries the program details of a scheduled airing as decoded by Gson, with each JSON key mapped
 * through its SerializedName annotation. Every value is nullable, and nothing is parsed further:
 * New stays a string while the three premiere flags are booleans, and year, ratings and episode
 * numbers keep their declared raw types.
 */
package com.dravetec.core.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * premiereImageUrl is the only var and has no SerializedName, so Gson matches it only by its own
 * field name, and it can also be assigned after decoding.
 */
data class TribuneVideo(
    @SerializedName("Description") val description: String? = null,
    @SerializedName("EpisodeTitle") val episodeTitle: String? = null,
    @SerializedName("AmgId") val amgId: String? = null,
    @SerializedName("TribuneId") val tribuneId: String? = null,
    var premiereImageUrl: String? = null,
    @SerializedName("New") val isNew: String? = null,
    @SerializedName("SeriesPremiere") val seriesPremiere: Boolean? = null,
    @SerializedName("SynNum") val synNum: String? = null,
    @SerializedName("Thumbnail") val thumbnail: String? = null,
    @SerializedName("Premiere") val premiere: Boolean? = null,
    @SerializedName("Title") val title: String? = null,
    @SerializedName("Year") val year: String? = null,
    @SerializedName("TvSubRating") val tvSubRating: String? = null,
    @SerializedName("Link") val link: String? = null,
    @SerializedName("SeasonPremiere") val seasonPremiere: Boolean? = null,
    @SerializedName("EpisodeNumbers") val episodeNumbers: String? = null,
    @SerializedName("Genre") val genre: List<String>? = null,
    @SerializedName("TvRating") val tvRating: String? = null,
    @SerializedName("Cc") val cc: String? = null,
    @SerializedName("FreebaseId")  val freebaseId: String? = null,
    @SerializedName("EpisodeSeason") val episodeSeason: Int? = null,
    @SerializedName("EpisodeNumber") val episodeNumber: Int? = null
) : Serializable
