/*
 * Wraps a response that holds a success flag and lists of Sku grouped by string key under data.
 */
package com.dravetec.core.model.amcn.um.schema

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Skus(
    @SerializedName("success") @Expose var isSuccess: Boolean? = null,
    @SerializedName("data") var skuMap: Map<String, List<Sku>>? = null
) : Serializable
