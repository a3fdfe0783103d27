/*
 * Gson-mapped response with an optional data block; ip returns its address, or an empty string
 * when data or ip is null.
 */
package com.dravetec.core.model.databuf.schema

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DataBufResponse(
  @SerializedName("data")
  private val data: Data?
) : Serializable {

  val ip: String
    get() = data?.ip.orEmpty()

  data class Data(
    @SerializedName("unixtime")
    val unixTime: Long?,
    @SerializedName("ip")
    val ip: String?
  ) : Serializable
}
