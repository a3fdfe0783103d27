/*
 * Describes one purchasable product option that Gson reads from JSON. Every parameter defaults to
 * null, so Kotlin emits a no-arg constructor and any missing key stays null.
 */
package com.dravetec.core.model.amcn.um.schema

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Sku(
    @SerializedName("vendorProductName") val vendorProductName: String? = null,
    @SerializedName("price") val price: Double? = null,
    @SerializedName("subscriptionDurationQuantity") val subscriptionDurationQuantity: Int? = null,
    @SerializedName("subscriptionDurationUnit") val subscriptionDurationUnit: String? = null,
    @SerializedName("hasTrial") val hasTrial: Int? = null,
    @SerializedName("trialDurationQuantity") val trialDurationQuantity: Int? = null,
    @SerializedName("trialDurationUnit") val trialDurationUnit: String? = null,
    @SerializedName("productCode") val productCode: String? = null
) : Serializable
