/*
 * Gson-mapped wrapper for a date payload whose "data" object holds an "ET" date string and a
 * numeric timestamp, both nullable.
 */
package com.dravetec.core.model.amcn.feeds.schema

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CurrentDateResponse(val data: Data) : Serializable {

    data class Data(@SerializedName("ET") val etDate: String?,
                    @SerializedName("timestamp") val timeStamp: Long?) : Serializable

}
