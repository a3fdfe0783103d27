/*
 * Gson maps a paged feed response onto this model: paging counters, a title, the namespace prefix
 * map under the "$xmlns" key, and a list of VideoData entries. Every field is nullable because any
 * key may be missing from the JSON.
 */
package com.dravetec.core.model.theplatform.schema

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ThePlatformResponse(

    @SerializedName("\$xmlns")
    val data: Xmlns?,

    @SerializedName("startIndex")
    val startIndex: Long?,

    @SerializedName("itemsPerPage")
    val itemsPerPage: Long?,

    @SerializedName("entryCount")
    val entryCount: Int?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("entries")
    val entries: List<VideoData>?

) : Serializable {

    /**
     * Returns null both when entries is absent and when it is empty.
     */
    fun getFirstEntryOrNull(): VideoData? = entries?.firstOrNull()

    data class Xmlns(

        @SerializedName("dcterms")
        val dcterms: String?,

        @SerializedName("media")
        val media: String?,

        @SerializedName("amc")
        val amc: String?,

        @SerializedName("pl")
        val pl: String?,

        @SerializedName("pla")
        val pla: String?,

        @SerializedName("plmedia")
        val plmedia: String?,

        @SerializedName("plfile")
        val plfile: String?,

        @SerializedName("plrelease")
        val plrelease: String?
    ) : Serializable
}
