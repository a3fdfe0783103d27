/*
 * Exception messages made of a nullable list of purchase strings and an optional partner entry
 * with a title and a message.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ExceptionMessages(val purchases: List<String>?, val partner: Partner?) : Serializable {

    data class Partner(
        @SerializedName("title")
        val title: String?,
        @SerializedName("message")
        val message: String?
    ) :
        Serializable
}
